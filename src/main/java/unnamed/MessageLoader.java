/*
 * Holds a single shared loader that starts background threads for loading a thread's messages and
 * marking them read. A load is skipped while the `loading` flag is set.
 */
package unnamed;

import android.content.Context;

public enum MessageLoader {
    INSTANCE;

    boolean loading = false;

    public final void markThreadRead(Context context, int threadId) {
        Thread t = new Thread(new MarkReadTask(this, context, threadId));
        // Priority 1 equals `Thread.MIN_PRIORITY`, so marking read yields to other work.
        t.setPriority(1);
        t.start();
    }

    public final void loadMessages(Context context, int charCount,
            MessagesCallback callback, int threadId) {
        // When `loading` is true the request is dropped, not queued, and the callback is never
        // called.
        if (!loading) {
            new Thread(new LoadMessagesTask(this, context, charCount,
                    callback, threadId)).start();
        }
    }
}
