/*
 * Animation listener that acts only when an animation starts: it makes ActivityMain's new-SMS
 * button visible as the animation begins, so the button is drawn while it animates. End and repeat
 * do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.elrenia.messaging.ui.main.ActivityMain;

public final class AnimationStartListener
    implements android.view.animation.Animation.AnimationListener
{

    public AnimationStartListener(ActivityMain activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
        ActivityMain.getNewSmsButton(activity).setVisibility(View.VISIBLE);
    }

    final ActivityMain activity;
}
