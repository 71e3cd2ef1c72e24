/*
 * Cancel button of the delete layout: hides the layout through ActivityMain without deleting
 * anything.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.main.ActivityMain;

public final class MainCancelDeleteListener
    implements android.view.View.OnClickListener
{

    public MainCancelDeleteListener(ActivityMain mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onClick(View view)
    {
        ActivityMain.hideDeleteLayout(activity);
    }

    final ActivityMain activity;
}
