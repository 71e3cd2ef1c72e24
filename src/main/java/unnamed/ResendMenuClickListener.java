package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Resends a message by passing its body to the conversation's send.
 */
final class ResendMenuClickListener implements OnClickListener {
    final ContextMenuDialog dialog;

    ResendMenuClickListener(ContextMenuDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        // This runs asynchronously. The dialog closes without waiting for it.
        dialog.conversation.sendAsync(dialog.body);
        dialog.cancel();
    }
}
