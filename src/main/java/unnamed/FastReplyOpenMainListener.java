/*
 * On click, opens the main activity from the fast reply popup and passes the popup's phone number
 * under the phone_number extra key. The popup itself is not finished here.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrenia.messaging.ui.ActivityPopupFastReply;
import com.elrenia.messaging.ui.main.ActivityMain;

public final class FastReplyOpenMainListener implements View.OnClickListener
{
	final ActivityPopupFastReply activity;
	
	public FastReplyOpenMainListener(ActivityPopupFastReply activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View view)
	{
        Intent intent = new Intent(activity, ActivityMain.class);
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", ActivityPopupFastReply.getPhoneNumber(activity));
        intent.putExtras(bundle);
        activity.startActivity(intent);
	}
}
