/*
 * Ends the counter's fade-out started by ComposeTextWatcher when the field empties, setting the
 * message-length text INVISIBLE so the next non-empty text fades it in again.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

final class FadeOutEndListener implements AnimationListener {
    final ComposeTextWatcher watcher;
    
    FadeOutEndListener(ComposeTextWatcher watcher) {
        this.watcher = watcher;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the counter's space in the layout, unlike GONE, so the layout does not
        // shift.
        ActivityConversation.getMessageLengthText(watcher.activity).setVisibility(View.INVISIBLE);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
