/*
 * Call entry of the conversation context menu: places a call to the dialog's number, then closes
 * the menu.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class CallMenuClickListener
    implements android.view.View.OnClickListener
{

    CallMenuClickListener(MainContextMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // ACTION_CALL dials at once rather than opening the dialer. The number is read at click
        // time, so setNumber has to have run first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialog.number));
        dialog.activity.startActivity(intent);
        dialog.cancel();
    }

    final MainContextMenuDialog dialog;
}
