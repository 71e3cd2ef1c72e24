/*
 * Loads a thread's newest SMS rows on a background thread and delivers them to the callback in
 * oldest-first order. It first counts every row in the thread, then fetches up to `limit` rows
 * newest-first. If any fetched row is unread, it asks the loader to mark the whole thread read. It
 * clears the loader's `loading` flag before calling back.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

final class LoadMessagesTask implements Runnable {
    final MessageLoader loader;
    private Context context;
    private MessagesCallback callback;
    /**
     * Row cap put into the sort clause as `date DESC limit N`. It is taken from the constructor's
     * `charCount` argument.
     */
    private int limit;
    private int threadId;

    public LoadMessagesTask(MessageLoader loader, Context context,
            int charCount, MessagesCallback callback,
            int threadId) {
        this.loader = loader;
        this.context = context;
        this.callback = callback;
        this.threadId = threadId;
        this.limit = charCount;
    }

    @Override
    public final void run() {
        ArrayList list = new ArrayList();
        // A thread id of -1 with a callback returns count 0 and an empty list without touching the
        // provider.
        if (threadId == -1 && callback != null) {
            callback.onMessagesLoaded(0, list);
        } else {
            int count = 0;
            // The count covers the whole thread, not just the capped rows. With 250 messages and a
            // limit of 50, the callback gets 250 together with 50 messages.
            Cursor cursor = context
                    .getContentResolver()
                    .query(Uri
                            .parse("content://sms/"),
                            new String[] { "count(*) AS count" },
                            "thread_id = ?",
                            new String[] { String
                                    .valueOf(threadId) }, null);
            try {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } finally {
                cursor.close();
            }

            // Projection order sets the column indices used below: `_id` 0, `body` 1, `date` 2,
            // `type` 3, `read` 4, `status` 5.
            cursor = context
                    .getContentResolver()
                    .query(Uri
                            .parse("content://sms/"),
                            new String[] { "_id", "body", "date",
                                    "type", "read", "status" },
                            "thread_id = ?",
                            new String[] { String
                                    .valueOf(threadId) }, "date DESC limit "
                                    + limit);

            boolean readHit = false;
            try {
                ArrayList messages = new ArrayList(
                        count);
                while (cursor.moveToNext()) {
                    // Newest rows come first, so insert at the front to keep oldest-first order
                    messages
                            .add(0, new SmsMessage(cursor
                                    .getInt(0), cursor
                                    .getString(1), cursor
                                    .getLong(2), cursor
                                    .getInt(3), cursor
                                    .getInt(5)));
                    // Column 4 is the read flag. One unread row is enough to trigger marking the
                    // thread read after the cursor closes.
                    if (!readHit
                            && cursor.getInt(4) == 0) {
                        readHit = true;
                    }
                }
                list = messages;
            } finally {
                cursor.close();
            }

            if (readHit) {
                loader.markThreadRead(context, threadId);
            }
            // Cleared before the callback runs, so `MessageLoader.loadMessages` can start another
            // load from inside the callback.
            loader.loading = false;
            if (callback != null) {
                callback.onMessagesLoaded(count, list);
            }
        }
    }
}
