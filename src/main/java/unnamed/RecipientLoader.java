package unnamed;

import android.os.AsyncTask;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Resolves recipient names off the UI thread and writes them into the view only if the view still
 * belongs to this loader.
 */
final class RecipientLoader extends AsyncTask{

    public RecipientLoader(RecipientFormatter recipientformatter, TextView textview, TextView textview1)
    {
        formatter = recipientformatter;
        titleViewRef = new WeakReference(textview);
        bodyViewRef = new WeakReference(textview1);
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {

        // Set in the background, but read by needsReload on the UI thread.
        message = ((MessageThread[])aobj)[0];
        ArrayList arraylist = message.getRecipients();
        String s;
        for(Iterator iterator = arraylist.iterator(); iterator.hasNext();){
            ConversationEntry messagepartthread = (ConversationEntry)iterator.next();
            s = messagepartthread.getDetail();
            // Memory cache first; a miss falls back to a contact lookup, and only non-empty
            // results are saved to the memory cache and the store.
            String s1 = (String)formatter.cache.get(s);
            if(s1 == null)
            {
                s1 = ThemeSettings.getDisplayNameFromPhoneNumber(formatter.context, s);
                if(s1!=null)
                {
                    s1 = ThemeSettings.getDisplayNameFromPhoneNumber(formatter.context, s);
                    RecipientFormatter recipientformatter = formatter;
                    if(s != null && !s.equals("") && s1 != null && !s1.equals("")){
	                    recipientformatter.cache.put(s, s1);
	                    recipientformatter.store.savePhoneName(s, s1);
                    }
                }
            }
	        if(s1 != null){
	            messagepartthread.setLabel(s1);
            }
            else
            {
                // An unresolved number is cached as itself, so the cache returns it next time and
                // the lookup is not repeated.
                formatter.cache.put(s, s);
            }
        }
        // drop duplicate recipients that resolved to a name
        if(arraylist!=null&&arraylist.size()!=0){
	        ArrayList arraylist1 = new ArrayList();
	        Iterator iterator1 = arraylist.iterator();
	        do
	        {
	            if(!iterator1.hasNext())
	                break;
	            ConversationEntry messagepartthread1 = (ConversationEntry)iterator1.next();
	            // Entries without a label are all kept; labelled entries are kept only once, by
	            // ConversationEntry.equals.
	            if(messagepartthread1.getLabel() == null || !arraylist1.contains(messagepartthread1))
	                arraylist1.add(messagepartthread1);
	        } while(true);
	        arraylist = arraylist1;
        }
        // The thread keeps the deduplicated list, so later binds use it without reloading.
        message.setRecipients(arraylist);
        return arraylist;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        ArrayList arraylist = (ArrayList)obj;
        // A cancelled task passes null on.
        if(isCancelled())
            arraylist = null;
        if(titleViewRef != null)
        {
            TextView textview = (TextView)titleViewRef.get();	
            // Only updates views still tagged with this loader; a recycled row bound to another
            // thread is left alone.
            if(this == RecipientFormatter.getLoader(textview)) {
                formatter.setTitleText(true, arraylist, textview);
            }
        }
        if(bodyViewRef != null)
        {
            TextView textview1 = (TextView)bodyViewRef.get();
            if(this == RecipientFormatter.getLoader(textview1)) {
                formatter.setRecipientsText(true, arraylist, textview1);
            }
        }
    }

    final RecipientFormatter formatter;
    MessageThread message;
    private final WeakReference bodyViewRef;
    private final WeakReference titleViewRef;
}
