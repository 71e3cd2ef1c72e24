/*
 * Asks the activity to show its delete layout with arguments 1 and 0 when clicked, unlike the
 * single-message delete entry, which passes 0 and a position.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class DeleteThreadClickListener implements OnClickListener {
    final ActivityConversation activity;
    
    public DeleteThreadClickListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
    	activity.showDeleteLayout(1, 0);
    }
}
