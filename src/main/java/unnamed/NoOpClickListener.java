/*
 * Accepts clicks and does nothing; setting it on a view makes the view clickable without any
 * action.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class NoOpClickListener implements OnClickListener {
    final ActivityConversation activity;
    
    public NoOpClickListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
    	// no op
    }
}
