/*
 * Static pass-through to NotificationManager.areNotificationsEnabled, a platform method added in
 * API level 24.
 */
package e;

import android.app.NotificationManager;

public final class NotificationsApi24 {
    private NotificationsApi24() {
    }

    public static boolean areNotificationsEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
