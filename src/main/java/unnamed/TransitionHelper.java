/*
 * Lazily creates one shared helper that applies the platform fade in and fade out to an activity
 * switch, and only when API level 5 or higher created its support object.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

public final class TransitionHelper
{
	private TransitionSupport support;
	private static TransitionHelper instance;
	
	private TransitionHelper()
	{
		if(Build.VERSION.SDK_INT >= 5)
			support = new TransitionSupport();
	}
	
	public static TransitionHelper getInstance()
	{
		if(instance == null)
			instance = new TransitionHelper();
		return instance;
	}
	
	/**
	 * overridePendingTransition affects a transition only when called right after startActivity or
	 * finish.
	 */
	public final void applyFadeTransition(Activity activity)
	{
		if(support != null)
		{
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
