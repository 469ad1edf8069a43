// Stand-in for androidx.core's NotificationCompat (androidx.core:core is not served here): the
// builder members the app calls, handed on to the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_HIGH = 1;

    public abstract static class Style {
        abstract Notification.Style toPlatform();
    }

    public static class BigTextStyle extends Style {
        private CharSequence text;

        public BigTextStyle bigText(CharSequence text) {
            this.text = text;
            return this;
        }

        @Override
        Notification.Style toPlatform() {
            return new Notification.BigTextStyle().bigText(text);
        }
    }

    public static class Builder {
        private final Notification.Builder platform;

        public Builder(Context context, String channelId) {
            // Needs API 26 here; androidx.core also builds on older releases, where the channel id
            // is ignored.
            platform = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        /**
         * Unlike androidx.core, which accepts a null style and clears it, this stub throws a
         * NullPointerException on null.
         */
        public Builder setStyle(Style style) {
            platform.setStyle(style.toPlatform());
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            platform.setAutoCancel(autoCancel);
            return this;
        }

        /** Priority is a channel setting from Android O on; the builder keeps it as the legacy field. */
        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) {
            platform.setPriority(priority);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return platform.build();
        }
    }
}
