/*
 * Groups an icon resource id, a title and a PendingIntent that together describe one notification
 * action.
 */
package unnamed;

import android.app.PendingIntent;

public final class NotificationAction {

    public int icon;
    public CharSequence title;
    public PendingIntent intent;

    public NotificationAction(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;

    }

}
