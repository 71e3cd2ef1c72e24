/*
 * Click listener on the main screen that starts ActivityDonations with an explicit intent carrying
 * no extras. The main activity is not finished, so it stays on the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.ActivityDonations;
import com.elrenia.messaging.ui.main.ActivityMain;

public final class DonationsClickListener
    implements android.view.View.OnClickListener
{

    public DonationsClickListener(ActivityMain activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, ActivityDonations.class);
        activity.startActivity(intent);
    }

    final ActivityMain activity;
}
