/*
 * Builds a notification with the platform Notification.Builder in one chained call. It copies the
 * fields stored on the wrapped Notification together with the builder's own title, text, info,
 * intents, large icon and number. Flag bits from that Notification are turned back into the
 * boolean setters. build returns getNotification on the filled builder.
 */
package unnamed;

import android.app.Notification;

final class HoneycombBuildImpl implements NotificationBuildImpl {

    @Override
    public final Notification build(NotificationBuilder builder) {
        // Each call creates a new platform builder, so no builder state carries over between
        // builds.
        return newBuilder(builder).getNotification();
    }

    /**
     * Flag bits become booleans. For example, flags holding only FLAG_AUTO_CANCEL give
     * setAutoCancel(true) and a false high-priority argument to setFullScreenIntent.
     */
    static Notification.Builder newBuilder(NotificationBuilder builder) {
        return new Notification.Builder(builder.mContext)
            .setWhen(builder.mNotification.when)
            .setSmallIcon(builder.mNotification.icon, builder.mNotification.iconLevel)
            .setContent(builder.mNotification.contentView)
            .setTicker(builder.mNotification.tickerText, builder.mContentView)
            .setSound(builder.mNotification.sound, builder.mNotification.audioStreamType)
            .setVibrate(builder.mNotification.vibrate)
            .setLights(builder.mNotification.ledARGB, builder.mNotification.ledOnMS, builder.mNotification.ledOffMS)
            .setOngoing((builder.mNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((builder.mNotification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((builder.mNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
            .setDefaults(builder.mNotification.defaults)
            .setContentTitle(builder.mContentTitle)
            .setContentText(builder.mContentText)
            .setContentInfo(builder.mContentInfo)
            .setContentIntent(builder.mContentIntent)
            .setDeleteIntent(builder.mNotification.deleteIntent)
            .setFullScreenIntent(builder.mFullScreenIntent, (builder.mNotification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
            .setLargeIcon(builder.mLargeIcon)
            .setNumber(builder.mNumber);
    }

}
