package unnamed;

import android.app.Notification;

/**
 * Builds a notification from the values of a {@link NotificationBuilder}.
 */
public interface NotificationBuildImpl {

    /**
     * Implementations read the builder's fields and return the finished notification.
     */
    Notification build(NotificationBuilder b);

}
