/*
 * Shows the resolved recipients and empties the compose field; RecipientLookupRunnable posts it
 * with runOnUiThread after sending, because both steps touch views.
 */
package unnamed;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

import java.util.ArrayList;

public final class UpdateListRunnable implements Runnable {
    ArrayList recipients;
    final ActivityConversation activity;
    
    public UpdateListRunnable(ActivityConversation activity, ArrayList recipients) {
        this.activity = activity;
        this.recipients = recipients;
    }
    
    @Override
    public final void run() {
        ActivityConversation.displayRecipients(activity, this.recipients);
        ActivityConversation.getInputText(activity).setText("");
    }
}
