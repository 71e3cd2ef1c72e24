/*
 * AsyncTask that resolves the phone numbers of one MessageThread to display names in the
 * background, then updates the row's name and recipient views. The formatter's map is checked
 * first, and ThemeSettings is queried on a miss. Results go to the map and to ContactCache. Weak
 * view references and LoaderReference tags let a recycled row drop a result meant for another
 * thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

final class RecipientLoader extends AsyncTask{

    public RecipientLoader(RecipientFormatter formatter, TextView titleView, TextView bodyView)
    {
        this.formatter = formatter;
        titleViewRef = new WeakReference(titleView);
        bodyViewRef = new WeakReference(bodyView);
    }

    @Override
    protected final Object doInBackground(Object threads[])
    {

        message = ((MessageThread[])threads)[0];
        ArrayList recipients = message.getRecipients();
        String number;
        for(Iterator iterator = recipients.iterator(); iterator.hasNext();){
            ConversationEntry entry = (ConversationEntry)iterator.next();
            number = entry.getDetail();
            // On a miss the contact name is queried. A non-empty name for a non-empty number is
            // cached in memory and saved to the store.
            String name = (String)formatter.cache.get(number);
            if(name == null)
            {
                name = ThemeSettings.getDisplayNameFromPhoneNumber(formatter.context, number);
                if(name!=null)
                {
                    name = ThemeSettings.getDisplayNameFromPhoneNumber(formatter.context, number);
                    if(number != null && !number.equals("") && name != null && !name.equals("")){
	                    formatter.cache.put(number, name);
	                    formatter.store.savePhoneName(number, name);
                    }
                }
            }
	        if(name != null){
	            entry.setLabel(name);
            }
            else
            {
                // A number with no name is cached as itself, so a later run finds it and uses the
                // number as the label.
                formatter.cache.put(number, number);
            }
        }
        // drop duplicate recipients that resolved to a name
        if(recipients!=null&&recipients.size()!=0){
	        ArrayList unique = new ArrayList();
	        Iterator iterator1 = recipients.iterator();
	        do
	        {
	            if(!iterator1.hasNext())
	                break;
	            ConversationEntry entry = (ConversationEntry)iterator1.next();
	            // Unlabelled entries are always kept; a labelled entry is kept only if no equal
	            // entry is already in the list.
	            if(entry.getLabel() == null || !unique.contains(entry))
	                unique.add(entry);
	        } while(true);
	        recipients = unique;
        }
        // The thread's own recipients are replaced, so later binds of that thread see the names.
        message.setRecipients(recipients);
        return recipients;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        ArrayList recipients = (ArrayList)result;
        if(isCancelled())
            recipients = null;
        if(titleViewRef != null)
        {
            TextView titleView = (TextView)titleViewRef.get();	
            // The view may have been recycled for another thread; it is written only while its tag
            // still points to this task.
            if(this == RecipientFormatter.getLoader(titleView)) {
                formatter.setTitleText(true, recipients, titleView);
            }
        }
        if(bodyViewRef != null)
        {
            TextView bodyView = (TextView)bodyViewRef.get();
            if(this == RecipientFormatter.getLoader(bodyView)) {
                formatter.setRecipientsText(true, recipients, bodyView);
            }
        }
    }

    final RecipientFormatter formatter;
    MessageThread message;
    private final WeakReference bodyViewRef;
    private final WeakReference titleViewRef;
}
