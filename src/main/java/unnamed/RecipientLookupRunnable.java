/*
 * Resolves recipients from the To field, stores them on the conversation's SMS data, and sends the
 * text when there is both text and a recipient. After sending it posts UpdateListRunnable to the
 * UI thread and pauses for one second. The activity's send-in-progress flag is cleared at the end
 * on every path.
 */
package unnamed;

import android.text.TextUtils;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class RecipientLookupRunnable implements Runnable {
    String text;
    final ActivityConversation activity;
    
    public RecipientLookupRunnable(ActivityConversation activity, String text) {
        this.activity = activity;
        this.text = text;
    }
    
    @Override
    public final void run() {
        ArrayList<ConversationEntry> recipients = new ArrayList<ConversationEntry>();
        String recipient = ActivityConversation.getAutoCompleteTo(activity).getText().toString();
        
        if (!TextUtils.isEmpty(recipient)) {
            // Example: "Sam, 12345" gives the tokens "Sam" and "12345"; if Sam is a known
            // recipient name the first becomes (Sam, its stored address) and the second (null,
            // "12345"); empty tokens such as those from ", ," are skipped.
            StringTokenizer recipientTokenizer = new StringTokenizer(recipient, ",");
            while (recipientTokenizer.hasMoreTokens()) {
                String recipientToken = recipientTokenizer.nextToken().trim();
                if (!TextUtils.isEmpty(recipientToken)) {
                    if (ActivityConversation.getSmsData(activity).hasRecipient(recipientToken)) {
                        ConversationEntry entry = new ConversationEntry(recipientToken, ActivityConversation.getSmsData(activity).getAddressByName(recipientToken));
                        recipients.add(entry);
                    } else {
                        ConversationEntry entry = new ConversationEntry(null, recipientToken);
                        recipients.add(entry);
                    }
                }
            }
        } else {
            // An empty To field keeps the recipients already on the SMS data.
            recipients = ActivityConversation.getSmsData(activity).getRecipients();
        }
        
        ActivityConversation.getSmsData(activity).setRecipients(recipients);
        
        // Nothing is sent when the text is empty or no recipient was found, but the recipients
        // above are still saved.
        if ((!TextUtils.isEmpty(this.text)) && (recipients.size() > 0)) {
            ActivityConversation.sendMessage(activity, ActivityConversation.getSmsData(activity).getRecipientAddresses(), this.text);
            activity.runOnUiThread(new UpdateListRunnable(activity, recipients));
            try {
                // Blocks this thread for one second after queuing the UI update; an interrupt ends
                // the wait early and is ignored.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
        
        // Reached on every path, so the flag clears even when nothing was sent.
        ActivityConversation.clearSendInProgress();
    }
}
