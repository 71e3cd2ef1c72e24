package unnamed;

/**
 * Notification style holding a block of text.
 */
public final class NotificationTextStyle extends NotificationStyle {
    /**
     * The long text this style carries, assigned directly.
     */
    public CharSequence bigText;
}
