package unnamed;

import android.view.animation.Animation;

import com.elrenia.messaging.ui.main.ActivityMain;

/**
 * Shows the new-message button as soon as its animation begins, so the button is visible while it
 * animates in.
 */
public final class AnimationStartListener
    implements android.view.animation.Animation.AnimationListener
{

    public AnimationStartListener(ActivityMain mainactivity)
    {
        activity = mainactivity;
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
        // 0 is View.VISIBLE.
        ActivityMain.getNewSmsButton(activity).setVisibility(0);
    }

    final ActivityMain activity;
}
