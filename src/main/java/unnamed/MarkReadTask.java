/*
 * Marks every unread SMS in one thread as read through the SMS content provider.
 * `MessageLoader.markThreadRead` runs it on a low-priority thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

final class MarkReadTask implements Runnable {
    private Context context;
    private int threadId;
    final MessageLoader loader;

    public MarkReadTask(MessageLoader loader, Context context, int threadId) {
        this.loader = loader;
        this.context = context;
        this.threadId = threadId;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues();
        values.put("read", Integer.valueOf(1));
        // The `read = 0` condition limits the update to rows that actually change. The second
        // selection argument is the string "0", matching the `?` placeholders in order.
        context.getContentResolver().update(
                Uri.parse("content://sms/"),
                values,
                "thread_id = ? and read = ?",
                new String[] { String.valueOf(threadId),
                        "0" });
    }
}
