/*
 * Confirm button of the delete layout: deletes the selected thread through the SMS conversations
 * content URI, then hides the layout.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import com.elrenia.messaging.ui.main.ActivityMain;

public final class DeleteConversationListener implements View.OnClickListener {
    final ActivityMain activity;

    public DeleteConversationListener(ActivityMain activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // No selection arguments are passed, so every row under that thread id is removed.
        activity.getContentResolver().delete(Uri.parse("content://sms/conversations/" + ActivityMain.getSelectedThreadId(activity)), null, null);
        ActivityMain.hideDeleteLayout(activity);
    }
}
