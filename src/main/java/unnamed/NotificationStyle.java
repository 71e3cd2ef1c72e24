package unnamed;

/**
 * Base of the notification styles. NotificationBuilder.setStyle links a style and its builder
 * both ways.
 */
public abstract class NotificationStyle {

    /**
     * Set by NotificationBuilder.setStyle and null until the style is attached.
     */
    NotificationBuilder mBuilder;

    /**
     * Title shown when the notification is expanded.
     */
    public CharSequence bigContentTitle;

}
