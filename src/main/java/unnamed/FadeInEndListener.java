/*
 * Ends the counter's fade-in started by ComposeTextWatcher by marking the message-length text
 * VISIBLE once the animation ends, using the watcher's activity.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

final class FadeInEndListener implements AnimationListener {
    final ComposeTextWatcher watcher;
    
    FadeInEndListener(ComposeTextWatcher watcher) {
        this.watcher = watcher;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        // Until this runs the counter is still not VISIBLE, so a text change during the fade
        // starts another fade-in.
        ActivityConversation.getMessageLengthText(watcher.activity).setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
