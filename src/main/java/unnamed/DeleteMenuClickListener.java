/*
 * Handles the menu's delete entry: when the dialog's stored pair passes the hash check, it opens
 * the conversation's delete layout for the chosen message, and otherwise it shows a donate
 * message. The dialog is closed either way.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

final class DeleteMenuClickListener implements OnClickListener {
    private final Context context;
    final ContextMenuDialog dialog;

    DeleteMenuClickListener(ContextMenuDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }
    
    @Override
    public final void onClick(View view) {
        if ((dialog.recipients != null) && ThemeSettings.hashWithSalt(dialog.recipients[0]).equals(dialog.recipients[1])) {
            // Passes 0 and the message position held in the dialog's type field.
            dialog.conversation.showDeleteLayout(0, dialog.type);
        } else {
            ThemeSettings.showDonateMessage(context);
        }
        
        dialog.cancel();
    }
}
