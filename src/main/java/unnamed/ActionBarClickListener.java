/*
 * Toggles the conversation activity's bottom scroll view on each click; the clicked view is
 * ignored, so any view can share this listener.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ActionBarClickListener implements OnClickListener {
    final ActivityConversation activity;
    
    public ActionBarClickListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        ActivityConversation.toggleBottomScrollFrom(activity);
    }
}
