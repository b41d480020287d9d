/*
 * Clears a single notification, cancelling notificationId when the service is created and again
 * when it is destroyed. Binding returns a LocalBinder that exposes this service instance to a
 * client in the same process.
 */
package com.telvero.ml.audiovideochat.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 *
 * <h1>ClearNotificationService</h1>
 *
 * <p>Cancels the notification with {@link #notificationId} when the service is created and destroyed.</p>
 *
 */
public class ClearNotificationService extends Service {

    private final IBinder binder = new LocalBinder(this);

    /**
     * Static and mutable, so the value set before onCreate or onDestroy runs is the one cancelled;
     * it defaults to 1.
     */
    public static int notificationId = 1;

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    @Override
    public void onDestroy() {
        // Reuses the manager obtained in onCreate.
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed, with a
        // null intent.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        public final ClearNotificationService service;

        public LocalBinder(final ClearNotificationService service) {
            this.service = service;
        }
    }
}
