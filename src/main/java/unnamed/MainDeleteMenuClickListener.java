/*
 * Delete entry of the context menu. It shows the delete layout only when contactPair is present
 * and hashWithSalt of its first item equals its second; otherwise the donate message appears. The
 * dialog closes either way.
 */
package unnamed;

import android.view.View;

final class MainDeleteMenuClickListener implements android.view.View.OnClickListener
{

    MainDeleteMenuClickListener(MainContextMenuDialog dialog)
    {
        	this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        if(dialog.contactPair != null && ThemeSettings.hashWithSalt(dialog.contactPair[0]).equals(dialog.contactPair[1]))
            dialog.activity.showDeleteLayout();
        else
            ThemeSettings.showDonateMessage(dialog.activity);
        dialog.cancel();
    }

    final MainContextMenuDialog dialog;
}
