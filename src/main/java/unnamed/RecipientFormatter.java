package unnamed;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elrenia.messaging.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the title and recipients text for a row from its recipient entries, using the shared name
 * cache.
 */
public final class RecipientFormatter
{

    public RecipientFormatter(Context context, ContactCache contactcache)
    {
        this.context = context;
        cache = contactcache.getPhoneNames();
        store = contactcache;
        recipientsLabel = context.getResources().getString(R.string.recipients);
    }

    /**
     * Returns null for a null view, a view with no loader tag, or a loader that has been
     * garbage-collected.
     */
    static RecipientLoader getLoader(TextView textview)
    {
        Object obj = null;
        if(textview != null)
        {
            obj = textview.getTag();
            if(obj instanceof LoaderReference)
                obj = (RecipientLoader)((LoaderReference)obj).loaderRef.get();
            else
                obj = null;
        }
        return ((RecipientLoader) (obj));
    }

    /**
     * Returns false only when the view's loader is already handling this same thread; a loader
     * working on another thread is cancelled.
     */
    static boolean needsReload(MessageThread messagethread, TextView textview)
    {
        boolean flag = true;
        RecipientLoader recipientloader = getLoader(textview);
        if(recipientloader != null)
        {
            MessageThread messagethread1 = recipientloader.message;
            if(messagethread1 != null && messagethread1.equals(messagethread))
            {
                flag = false;
            } else
            {
                // flag is still true here, so the running task may be interrupted.
                recipientloader.cancel(flag);
            }
        }
        return flag;
    }

    public final String lookupName(String s)
    {
        return (String)cache.get(s);
    }

    final boolean setTitleText(boolean needLoadString, ArrayList listt, TextView textview)
    {
        // A placeholder entry for testing whether the list holds an empty recipient; the result
        // depends on ConversationEntry.equals.
        ConversationEntry messagepartthread = new ConversationEntry(null, null);
        boolean flag1 = listt.contains(messagepartthread);
        int i = listt.size();
        String s;
        // With one recipient the label is preferred over the detail. Otherwise the title is a
        // count, e.g. "3 " plus the recipients label.
        if(i == 1) {
        	ConversationEntry messagepartthread1 = (ConversationEntry) listt.get(0);
        	String label = messagepartthread1.getLabel();
        	s = messagepartthread1.getDetail();
        	if(label != null) s = label;
        }else {
        	s =(new StringBuilder(String.valueOf(i))).append(" ").append(recipientsLabel).toString();
        }
        
        boolean flag2 = (textview.getText()).equals(s);
        textview.setText(s);
        // Fades in only for loader results that actually change the text.
        if(needLoadString && !flag2)
            textview.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            return flag1;

    }

    final void setRecipientsText(boolean needLoadString, ArrayList listt, TextView textview)
    {
        int i = listt.size();
        // Hidden for one recipient, since the title already names them. Otherwise names are
        // joined, e.g. "Ann; 555; Bob". The list must not be empty.
        if(i != 1)
        {
            StringBuffer stringbuffer = new StringBuffer();
            ConversationEntry messagepartthread = (ConversationEntry)listt.get(0);
            String s = messagepartthread.getLabel();
            String s1;
            String s2;
            if(s == null)
                s1 = messagepartthread.getDetail();
            else
                s1 = s;
            stringbuffer.append(s1);
            for(int j = 1; j < i; j++)
            {
                ConversationEntry messagepartthread1 = (ConversationEntry)listt.get(j);
                s1 = messagepartthread1.getLabel();
                if(s1 == null)
                    s2 = messagepartthread1.getDetail();
               else
                {
                    s2 = s1;
                }
                stringbuffer.append("; ").append(s2);
            }

            // The texts are compared as strings, so a loader result that changes nothing does not
            // animate again.
            boolean flag = textview.getText().toString().equals(stringbuffer.toString());
            textview.setText(stringbuffer);
            textview.setVisibility(0);
            if(needLoadString && !flag)
                textview.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        } else
        {
            textview.setVisibility(8);
        }
    }

    Context context;
    Map cache;
    ContactCache store;
    private String recipientsLabel;
}
