package unnamed;

import android.graphics.Bitmap;

/**
 * Notification style holding a picture and a large icon.
 */
public final class BigPictureStyle extends NotificationStyle {
    Bitmap mPicture;
    Bitmap mBigLargeIcon;
    /**
     * Kept apart from mBigLargeIcon, whose value may itself be null.
     */
    boolean mBigLargeIconSet;
}
