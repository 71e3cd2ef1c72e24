/*
 * Cancels a pending delete on click by asking the activity to hide its delete layout; nothing is
 * removed from the message store.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ConversationCancelDeleteListener implements OnClickListener {
    final ActivityConversation activity;
    
    public ConversationCancelDeleteListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
    	ActivityConversation.hideDeleteLayoutFrom(activity);
    }
}
