/*
 * Makes the send button visible as soon as its animation starts, so it shows during the animation
 * rather than after it, and resets the activity's orientation-changed flag if it was set; the end
 * and repeat callbacks do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class SendButtonAnimationListener implements AnimationListener {
    final ActivityConversation activity;
    
    public SendButtonAnimationListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
        ActivityConversation.getSendButton(activity).setVisibility(View.VISIBLE);
        // The flag is cleared only when it is set.
        if (ActivityConversation.isOrientationChanged(activity)) {
        	ActivityConversation.clearOrientationChanged(activity);
        }
    }
}
