/*
 * Forwards a message by closing the menu and opening ActivityMain with the message body and type 1
 * as extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.elrenia.messaging.ui.main.ActivityMain;

final class ForwardMenuClickListener implements OnClickListener {
    private final Context context;
    final ContextMenuDialog dialog;

    ForwardMenuClickListener(ContextMenuDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
    	// cancel the dialog
        dialog.cancel();
        
        // create a bundle to pass the message body to the next activity
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("body", dialog.body);
        
        // start the main activity
        Intent intent = new Intent(context, ActivityMain.class);
        intent.putExtras(bundle);
        // CLEAR_TOP reuses an ActivityMain already in the task and drops the activities above it
        // instead of stacking a new one; NEW_TASK lets the start work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
