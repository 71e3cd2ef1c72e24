/*
 * Finishes the fast reply popup once the animation it listens to ends, so the activity stays open
 * until that animation has played; start and repeat events are ignored.
 */
package unnamed;

import android.view.animation.Animation;

import com.elrenia.messaging.ui.ActivityPopupFastReply;

public final class FinishOnAnimationEnd implements Animation.AnimationListener
{
	final ActivityPopupFastReply activity;
	
	public FinishOnAnimationEnd(ActivityPopupFastReply activity)	
	{
		this.activity = activity;
	}
	
	public final void onAnimationEnd(Animation animation)
	{
		activity.finish();
	}
	
	public final void onAnimationRepeat(Animation animation)
	{		
	}
	
	public final void onAnimationStart(Animation animation)
	{		
	}
}
