package cn.velmeria.health.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Notification.setLatestEventInfo is gone from current SDKs; this gives a notification its title,
 * text and click intent the way that call did.
 */
class LatestEventInfo {

    static void set(Notification notification, Context context, CharSequence title, CharSequence text,
                    PendingIntent contentIntent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setTicker(notification.tickerText)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent);
        Notification built = builder.build();
        notification.extras = built.extras;
        notification.contentIntent = contentIntent;
    }
}
