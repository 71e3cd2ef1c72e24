/*
 * Moves focus to the conversation's recipient field; ConversationItemClickListener posts it 500 ms
 * after a row click has focused the message input.
 */
package unnamed;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

final class FocusRunnable implements Runnable
{
    final ConversationItemClickListener listener;
    FocusRunnable(ConversationItemClickListener listener) {
        
    	this.listener = listener;
    }
    public final void run() {
        ActivityConversation.getAutoCompleteTo(listener.activity).requestFocus();
    }
}
