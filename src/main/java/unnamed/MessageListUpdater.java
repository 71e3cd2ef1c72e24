/*
 * Runnable that appends a loaded batch of threads to the main adapter, then shows or hides the
 * empty view to match the row count. It touches views, so it has to run on the main thread.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.main.ActivityMain;

import java.util.ArrayList;

public final class MessageListUpdater
    implements Runnable
{

    public MessageListUpdater(ActivityMain activity, ArrayList messages)
    {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public final void run()
    {
        MainConversationAdapter adapter = ActivityMain.getAdapter(activity);
        // addItems appends without clearing, so each run adds to the rows already listed.
        adapter.addItems(messages);
        if(ActivityMain.getAdapter(activity).getCount() == 0)
        {
            // The empty view shows only when the adapter
            // holds no rows.
            ActivityMain.getEmptyView(activity).setVisibility(View.VISIBLE);
            ActivityMain.getEmptyView(activity).setText(R.string.no_messages);
        } else
        {
            ActivityMain.getEmptyView(activity).setVisibility(View.GONE);
        }
    }

    final ActivityMain activity;
    private final ArrayList messages;
}
