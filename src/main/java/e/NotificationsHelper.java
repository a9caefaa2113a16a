/*
 * Looks up the system NotificationManager from a context once and keeps it in a public field for
 * callers.
 */
package e;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationsHelper {
    public final NotificationManager notificationManager;

    public NotificationsHelper(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
