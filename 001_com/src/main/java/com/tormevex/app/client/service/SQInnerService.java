/*
 * Moves a service into the foreground with an empty, minimum-priority, ongoing notification and
 * then stops the service at once. The public static startForeground lets any Service do the same
 * with itself: it creates the notification channel on Android 8.0 and later, builds the
 * notification and posts it under a fixed id.
 */
package com.tormevex.app.client.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tormevex.app.client.R;

public class SQInnerService extends Service{
    /**
     * Every notification posted by startForeground uses this id, so all callers of the helper
     * share it.
     */
    private static final int NOTIFITION_ID = -8193;
    /**
     * Used as the log tag and as the channel id and channel name.
     */
    private static final String TAG = "SQInnerService";

    @Override
    public void onCreate() {
        Log.e(TAG, "===>>SQInnerService onCreate");
        super.onCreate();
        // Foreground is entered before stopSelf, so the service is in the foreground before it is
        // asked to stop.
        startForeground(this);
        // Ends the service right after it is created, which leads to onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"===>>SQInnerService onDestroy");
        super.onDestroy();
        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
    }

    /**
     * Add dummy notification
     */
    public static void startForeground(Service service) {
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);

        // From Android 8.0 a foreground notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is TAG, the same id the builder below uses. If a channel with that id
            // already exists, no second one is created.
            notificationManager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_MIN));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, TAG);
        builder.setContentTitle("")
                .setOngoing(true)
                .setContentText("")
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);

        // Runs on whichever Service was passed in, not necessarily an SQInnerService.
        service.startForeground(NOTIFITION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is only started.
        return null;
    }
}
