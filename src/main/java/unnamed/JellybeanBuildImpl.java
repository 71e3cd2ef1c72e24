/*
 * Builds notifications for API 16 and up, starting from the platform builder that
 * HoneycombBuildImpl prepares. It adds priority, action buttons and an expanded style on top. Only
 * the text and inbox styles are mapped; a null or any other style object adds nothing.
 */
package unnamed;

import android.app.Notification;

final class JellybeanBuildImpl implements NotificationBuildImpl {

    @Override
    public final Notification build(NotificationBuilder builder) {
        // The same values as HoneycombBuildImpl, plus the priority, the actions and the style.
        Notification.Builder b = HoneycombBuildImpl.newBuilder(builder)
            .setPriority(builder.mPriority);

        for (Object item : builder.mActions) {
            // mActions holds untyped objects; each must be a NotificationAction, or the cast
            // throws.
            NotificationAction action = (NotificationAction) item;
            b.addAction(action.icon, action.title, action.intent);
        }

        // Each platform style attaches itself to b when it is created.
        if (builder.mStyle instanceof NotificationTextStyle) {
            NotificationTextStyle style = (NotificationTextStyle) builder.mStyle;
            new Notification.BigTextStyle(b).setBigContentTitle(style.bigContentTitle).bigText(style.bigText);
        } else if (builder.mStyle instanceof NotificationInboxStyle) {
            NotificationInboxStyle style = (NotificationInboxStyle) builder.mStyle;
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle(b).setBigContentTitle(style.bigContentTitle);
            // Each line must be a CharSequence; lines are added in list order.
            for (Object line : style.lines) {
                inboxStyle.addLine((CharSequence) line);
            }
        }

        return b.build();
    }

}
