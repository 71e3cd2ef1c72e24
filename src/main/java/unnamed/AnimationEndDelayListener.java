/*
 * Waits for an animation to end, then finishes the conversation activity after a short delay
 * through FinishAndNotifyRunnable; the start and repeat callbacks do nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class AnimationEndDelayListener implements AnimationListener {
    final ActivityConversation activity;

    public AnimationEndDelayListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        // The Handler is bound to the main looper, so the finish runs on the UI thread 100 ms
        // after the animation ends.
        new Handler(Looper.getMainLooper()).postDelayed(new FinishAndNotifyRunnable(this), 100L);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
