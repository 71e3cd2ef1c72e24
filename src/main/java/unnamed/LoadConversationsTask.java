package unnamed;

import com.elrenia.messaging.ui.main.ActivityMain;

/**
 * Runs after the loader finishes: does a full refresh when the list is empty, otherwise an
 * incremental update.
 */
public final class LoadConversationsTask implements Runnable {
    final ActivityMain activity;

    private LoadConversationsTask(ActivityMain activity)
    {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored and only selects this public constructor.
     */
    public LoadConversationsTask(ActivityMain activity, byte byte0)
    {
        this(activity);
    }

    @Override
    public final void run()
    {
        if (ActivityMain.getAdapter(activity).getCount() == 0)
            ActivityMain.refreshConversations(activity);
        else
            ActivityMain.updateConversationList(activity);
        // Cleared last, so a new load cannot start while this update is still being chosen.
        ActivityMain.clearLoaderThread();
    }
}
