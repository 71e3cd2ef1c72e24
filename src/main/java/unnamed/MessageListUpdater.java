package unnamed;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.main.ActivityMain;

import java.util.ArrayList;

/**
 * Runs on the UI thread to append a loaded batch of threads and switch the empty-state text.
 */
public final class MessageListUpdater
    implements Runnable
{

    public MessageListUpdater(ActivityMain mainactivity, ArrayList arraylist)
    {
        activity = mainactivity;
        messages = arraylist;
    }

    @Override
    public final void run()
    {
        MainConversationAdapter adapter2 = ActivityMain.getAdapter(activity);
        ArrayList arraylist = messages;
        // The list is appended, not replaced, so running this twice with the same batch shows
        // duplicates.
        adapter2.addItems(arraylist);
        if(ActivityMain.getAdapter(activity).getCount() == 0)
        {
            // 0 is View.VISIBLE and 8 is View.GONE; the empty view shows only when the adapter
            // holds no rows.
            ActivityMain.getEmptyView(activity).setVisibility(0);
            ActivityMain.getEmptyView(activity).setText(R.string.no_messages);
        } else
        {
            ActivityMain.getEmptyView(activity).setVisibility(8);
        }
    }

    final ActivityMain activity;
    private final ArrayList messages;
}
