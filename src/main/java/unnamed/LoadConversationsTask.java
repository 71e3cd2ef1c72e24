package unnamed;

import com.elrenia.messaging.ui.main.ActivityMain;

/**
 * The main screen's loader thread: does a full refresh when the list is empty, otherwise an
 * incremental update.
 */
public final class LoadConversationsTask implements Runnable {
    final ActivityMain activity;

    public LoadConversationsTask(ActivityMain activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // An empty adapter means nothing has been loaded yet, so a full refresh runs; otherwise
        // the existing list is updated.
        if (ActivityMain.getAdapter(activity).getCount() == 0)
            ActivityMain.refreshConversations(activity);
        else
            ActivityMain.updateConversationList(activity);
        // Cleared last, so a new load cannot start while this update is still being chosen.
        ActivityMain.clearLoaderThread();
    }
}
