/*
 * Runnable that applies a change to the main conversation list. It removes the threads in toRemove
 * through the adapter, adds threads from toAdd that getConversations does not already hold,
 * re-sorts if anything changed, and sets the empty text when no rows remain.
 */
package unnamed;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.main.ActivityMain;

import java.util.ArrayList;
import java.util.Collections;

public final class ConversationListDiffer
    implements Runnable
{

    public ConversationListDiffer(ActivityMain activity, ArrayList toRemove, ArrayList toAdd)
    {
        this.activity = activity;
        this.toRemove = toRemove;
        this.toAdd = toAdd;
    }

    @Override
    public final void run()
    {
        int count = toRemove.size();
        for(int i = 0; i < count; i++)
        {
            MessageThread thread = (MessageThread)toRemove.get(i);
            MainConversationAdapter adapter = ActivityMain.getAdapter(activity);
            adapter.remove(thread);
        }
        boolean added = false;

        count = toAdd.size();
        for(int i = 0; i < count; i++)
        {
            MessageThread thread = (MessageThread)toAdd.get(i);
            if(!ActivityMain.getConversations(activity).contains(thread)) {
                MainConversationAdapter adapter = ActivityMain.getAdapter(activity);
                adapter.add(thread);
                added = true;
            }
        }
        // Sorts when toRemove is non-empty or at least one thread was added; with 0 removals and
        // every add already present, the sort is skipped.
        if(!(toRemove.size() <= 0 && !added)) {
            Collections.sort(ActivityMain.getConversations(activity));
        }

        if(ActivityMain.getAdapter(activity).getCount() == 0) {
            // Only the text changes here; the empty view's visibility is left as it is.
            ActivityMain.getEmptyView(activity).setText(R.string.no_messages);
        }
    }

    final ActivityMain activity;
    ArrayList toAdd;
    ArrayList toRemove;
}
