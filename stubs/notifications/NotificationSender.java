// Stand-in for androidx.core's NotificationManagerCompat under a renamed name (androidx.core is not
// served here): posts through the system NotificationManager, which it holds as manager.
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationSender {
    public final NotificationManager manager;

    public NotificationSender(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void post(Notification notification, int id) {
        manager.notify(null, id, notification);
    }
}
