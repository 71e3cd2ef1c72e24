/*
 * Content observer that starts ActivityMain's loader thread on every change notice. It is built
 * without a Handler, so onChange runs on whichever thread delivers the notice.
 */
package unnamed;

import android.database.ContentObserver;

import com.elrenia.messaging.ui.main.ActivityMain;

public final class MainConversationObserver extends ContentObserver {
    final ActivityMain activity;

    public MainConversationObserver(ActivityMain activity)
    {
        super(null);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        ActivityMain.startLoaderThread(activity);
    }

}
