/*
 * Chooses one build implementation in a static initializer when the class loads, by API level: 16
 * and up, 11 to 15, or older. getInstance always returns that one shared object.
 */
package unnamed;

import android.os.Build;

/**
 * Picks the notification build for the running API level.
 */
public final class NotificationHelper {

    private static final NotificationBuildImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new JellybeanBuildImpl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            IMPL = new HoneycombBuildImpl();
        } else {
            IMPL = new LegacyBuildImpl();
        }
    }

    public static NotificationBuildImpl getInstance() {
        return IMPL;
    }

}
