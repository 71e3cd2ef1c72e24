/*
 * Fills in and returns the builder's own Notification instance, so repeated builds modify the same
 * object.
 */
package unnamed;

import android.app.Notification;

final class LegacyBuildImpl implements NotificationBuildImpl  {

    @Override
    public final Notification build(NotificationBuilder b) {
        Notification result = b.mNotification;
        result.setLatestEventInfo(b.mContext, b.mContentTitle,
                b.mContentText, b.mContentIntent);
        // A priority above the default adds FLAG_HIGH_PRIORITY; this method never clears it.
        if (b.mPriority > Notification.PRIORITY_DEFAULT) {
            result.flags |= Notification.FLAG_HIGH_PRIORITY;
        }
        return result;
    }

}
