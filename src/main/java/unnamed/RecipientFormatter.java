/*
 * Writes recipient text into conversation rows and links rows to their RecipientLoader tasks.
 * setTitleText and setRecipientsText fill the name and recipient views from entry labels, falling
 * back to the entry detail. The adapter calls them with animate false, and onPostExecute calls
 * them with true. getLoader and needsReload read a view's LoaderReference tag to decide whether a
 * new load is needed. The name map comes from ContactCache and is shared with RecipientLoader,
 * which fills it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elrenia.messaging.R;

import java.util.ArrayList;
import java.util.Map;

public final class RecipientFormatter
{

    public RecipientFormatter(Context context, ContactCache contactCache)
    {
        this.context = context;
        cache = contactCache.getPhoneNames();
        store = contactCache;
        recipientsLabel = context.getResources().getString(R.string.recipients);
    }

    static RecipientLoader getLoader(TextView textview)
    {
        // Null when the view is null, its tag is not a LoaderReference, or the weak reference has
        // been cleared.
        RecipientLoader loader = null;
        if(textview != null)
        {
            Object tag = textview.getTag();
            if(tag instanceof LoaderReference)
                loader = (RecipientLoader)((LoaderReference)tag).loaderRef.get();
        }
        return loader;
    }

    static boolean needsReload(MessageThread thread, TextView textview)
    {
        boolean reload = true;
        RecipientLoader loader = getLoader(textview);
        // Returns false only when the tagged loader already handles an equal thread. message is
        // set in doInBackground, so a task that has not started counts as different and is
        // cancelled too.
        if(loader != null)
        {
            MessageThread loaderThread = loader.message;
            if(loaderThread != null && loaderThread.equals(thread))
            {
                reload = false;
            } else
            {
                // reload is still true here, so the running task may be interrupted.
                loader.cancel(reload);
            }
        }
        return reload;
    }

    public final String lookupName(String number)
    {
        // Returns the cached name, or null on a miss; after a failed lookup, RecipientLoader
        // caches the number as its own name.
        return (String)cache.get(number);
    }

    final boolean setTitleText(boolean animate, ArrayList recipients, TextView textview)
    {
        ConversationEntry emptyEntry = new ConversationEntry(null, null);
        boolean hasEmpty = recipients.contains(emptyEntry);
        int count = recipients.size();
        String title;
        // One recipient shows its label if set, else its detail. Any other count, zero included,
        // shows the count and recipientsLabel: 3 gives "3 " followed by the label.
        if(count == 1) {
        	ConversationEntry entry = (ConversationEntry) recipients.get(0);
        	String label = entry.getLabel();
        	title = entry.getDetail();
        	if(label != null) title = label;
        }else {
        	title = count + " " + recipientsLabel;
        }
        
        boolean unchanged = textview.getText().equals(title);
        textview.setText(title);
        if(animate && !unchanged)
            textview.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            return hasEmpty;

    }

    final void setRecipientsText(boolean animate, ArrayList recipients, TextView textview)
    {
        int count = recipients.size();
        // Only multi-recipient threads show this line; with exactly one recipient, the title
        // already names it and the view is hidden.
        if(count != 1)
        {
            StringBuffer names = new StringBuffer();
            ConversationEntry entry = (ConversationEntry)recipients.get(0);
            String label = entry.getLabel();
            String name;
            if(label == null)
                name = entry.getDetail();
            else
                name = label;
            names.append(name);
            for(int j = 1; j < count; j++)
            {
                entry = (ConversationEntry)recipients.get(j);
                label = entry.getLabel();
                if(label == null)
                    name = entry.getDetail();
               else
                {
                    name = label;
                }
                // Entries are joined with "; ", so a labelled entry X and an unlabelled one with
                // detail 123 give "X; 123".
                names.append("; ").append(name);
            }

            // The texts are compared as strings, so a loader result that changes nothing does not
            // animate again.
            boolean unchanged = textview.getText().toString().equals(names.toString());
            textview.setText(names);
            textview.setVisibility(View.VISIBLE);
            if(animate && !unchanged)
                textview.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        } else
        {
            textview.setVisibility(View.GONE);
        }
    }

    Context context;
    Map cache;
    ContactCache store;
    private String recipientsLabel;
}
