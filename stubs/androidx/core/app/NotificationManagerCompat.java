// Stand-in for androidx.core's NotificationManagerCompat (androidx.core:core is not served here):
// posts and cancels through the platform's NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void notify(int id, Notification notification) {
        manager.notify(null, id, notification);
    }

    public void cancel(int id) {
        manager.cancel(null, id);
    }
}
