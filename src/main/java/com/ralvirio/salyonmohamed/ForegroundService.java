/*
 * Runs as a started, never-bound service whose only work is to promote itself to the foreground
 * with an ongoing notification on each start command. It keeps no state between calls, so a
 * repeated start simply rebuilds the same notification.
 */
package com.ralvirio.salyonmohamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the app in the foreground, with an ongoing notification, while unlock reminders are on.
 * MainActivity starts it when the box is checked and stops it when the box is unchecked. The
 * PhoneUnlockedReceiver registration is MainActivity's, not this service's.
 */
public class ForegroundService extends Service {

    /**
     * The channel created below and the notification builder both use this id, so the notification
     * lands on the channel made here.
     */
    private static final String CHANNEL_ID = "reminders";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the ongoing notification silent. Creating a channel that
            // already exists is harmless, so repeating this on every start command adds no
            // duplicate.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.star_me)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("التذكير عند فتح الهاتف مفعل")
                .setOngoing(true)
                .build();
        // The id 1 is fixed, so a repeated start command replaces the one notification instead of
        // adding a second.
        startForeground(1, notification);
        // Stays started until MainActivity calls stopService.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it can only be started and stopped.
        return null;
    }
}
