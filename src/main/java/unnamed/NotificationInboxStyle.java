package unnamed;

import java.util.ArrayList;

/**
 * Notification style holding a list of lines.
 */
public final class NotificationInboxStyle extends NotificationStyle {
    /**
     * Starts empty; lines keep the order they were added in.
     */
    public ArrayList lines = new ArrayList();
}
