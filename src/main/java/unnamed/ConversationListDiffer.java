package unnamed;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.main.ActivityMain;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Applies a computed difference to the conversation list: removals first, then additions of
 * threads not already present.
 */
public final class ConversationListDiffer
    implements Runnable
{

    public ConversationListDiffer(ActivityMain mainactivity, ArrayList arraylist, ArrayList arraylist1)
    {
        activity = mainactivity;
        toRemove = arraylist;
        toAdd = arraylist1;
    }

    @Override
    public final void run()
    {
        ArrayList arraylist;
        int i;
        arraylist = toRemove;
        i = arraylist.size();
        for(int j = 0; j < i; j++)
        {
            MessageThread messagethread = (MessageThread)arraylist.get(j);
            MainConversationAdapter adapter2i = ActivityMain.getAdapter(activity);
            adapter2i.remove(messagethread);
        }
        int k = 0;

        arraylist = toAdd;
        i = arraylist.size();
        for(int j = 0; j < i; j++)
        {
            MessageThread messagethread1 = (MessageThread)arraylist.get(j);
            // Membership uses MessageThread.equals, so a thread already in the list is never added
            // twice.
            if(!ActivityMain.getConversations(activity).contains(messagethread1)) {
                MainConversationAdapter adapter2 = ActivityMain.getAdapter(activity);
                adapter2.add(messagethread1);
                // Records that at least one thread was added, so a resort is needed.
                k = 1;
            }
        }
        // Resorts only when something was removed or added; an empty diff leaves the order
        // unchanged.
        if(!(toRemove.size() <= 0 && k == 0)) {
            Collections.sort(ActivityMain.getConversations(activity));
        }

        // Only the text is set here; the empty view's visibility is left unchanged.
        if(ActivityMain.getAdapter(activity).getCount() == 0) {
            ActivityMain.getEmptyView(activity).setText(R.string.no_messages);
        }
    }

    final ActivityMain activity;
    ArrayList toAdd;
    ArrayList toRemove;
}
