/*
 * Sends the typed message on click, but only when ActivityConversation.isBusy returns true for the
 * activity; otherwise the click does nothing.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class SendButtonListener implements View.OnClickListener
{
    final ActivityConversation activity;
    
    public SendButtonListener(ActivityConversation conversation)
    {
        activity = conversation;
    }

    public final void onClick(View v)
    {
        if(ActivityConversation.isBusy(activity))
            ActivityConversation.sendSmsFromTask(activity);
    }
}
