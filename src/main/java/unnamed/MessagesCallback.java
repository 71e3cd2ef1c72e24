/*
 * Receives the result of a background message load.
 */
package unnamed;

import java.util.ArrayList;

public interface MessagesCallback {
    /**
     * `count` is the thread total, while `messages` is capped and ordered oldest first.
     */
    void onMessagesLoaded(int count, ArrayList messages);
}
