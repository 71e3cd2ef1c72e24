package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Collects the values that a notification is built from.
 */
public final class NotificationBuilder {

    /**
     * Passed on to the build implementations.
     */
    Context mContext;

    public CharSequence mContentTitle;
    public CharSequence mContentText;
    CharSequence mContentInfo;
    public PendingIntent mContentIntent;
    RemoteViews mContentView;
    public Bitmap mLargeIcon;
    public int mNumber;
    boolean mShowWhen;
    CharSequence mSubText;
    int mProgressMax;
    int mProgress;
    boolean mProgressIndeterminate;

    /**
     * NotificationAction items, kept in the order they were added.
     */
    ArrayList mActions = new ArrayList();

    NotificationStyle mStyle;

    int mPriority;
    PendingIntent mFullScreenIntent;

    /**
     * Holds the fields this class has no own member for, such as icon, sound and flags. The legacy
     * build returns this very instance.
     */
    public Notification mNotification = new Notification();

    /**
     * Constructor.
     *
     * Sets the when field to {@link System#currentTimeMillis()
     * System.currentTimeMillis()}, the audio stream to
     * {@link Notification#STREAM_DEFAULT} and the priority to 0.
     */
    public NotificationBuilder(Context context) {
        mContext = context;

        // Set defaults to match the defaults of a Notification
        mNotification.when = System.currentTimeMillis();
        mNotification.audioStreamType = Notification.STREAM_DEFAULT;
        // With PRIORITY_DEFAULT, by default the legacy build sets no
        // high-priority flag.
        mPriority = Notification.PRIORITY_DEFAULT;
    }

    /**
     * Adds an action with an icon, a label and an intent.
     * @param icon Resource ID of a drawable that represents the action.
     * @param title Text describing the action.
     * @param intent PendingIntent to be fired when the action is invoked.
     */
    public final NotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
        mActions.add(new NotificationAction(icon, title, intent));
        return this;
    }

    /**
     * Sets the notification style and links the style back to this builder.
     * @param style Object responsible for modifying the notification style.
     */
    public final  NotificationBuilder setStyle(NotificationStyle style) {
        // The link runs both ways. The nested call returns at once, because mStyle already equals
        // style by then.
        if (mStyle != style) {
            mStyle = style;
            if (mStyle != null) {
                if (mStyle.mBuilder != this) {
                    mStyle.mBuilder = this;
                    if (mStyle.mBuilder != null) {
                        mStyle.mBuilder.setStyle(mStyle);
                    }
                }
            }
        }
        return this;
    }

}
