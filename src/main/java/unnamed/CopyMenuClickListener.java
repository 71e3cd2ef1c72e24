/*
 * Copies the selected message's body to the clipboard as plain text, shows a long toast confirming
 * it, then closes the context menu dialog.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elrenia.messaging.R;

final class CopyMenuClickListener implements OnClickListener {
    private final Context context;
    final ContextMenuDialog dialog;

    CopyMenuClickListener(ContextMenuDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads body at click time, so it copies whatever setMessageInfo last stored on the
        // dialog.
        cm.setText(dialog.body);
        Toast.makeText(context, context.getString(R.string.text_copied_to_clipboard), Toast.LENGTH_LONG).show();
        dialog.cancel();
    }
}
