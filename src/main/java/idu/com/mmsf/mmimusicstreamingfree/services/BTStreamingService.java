/*
 * Background service that, while running, routes audio through Bluetooth SCO in communication mode
 * at maximum music volume and shows an ongoing notification. onCreate records the running state,
 * refreshes the widget and applies the audio changes. onDestroy clears the state, restores the
 * saved volume, resets the mode and SCO, and cancels notifications. The saved volume is kept in
 * MainApplication, and isSetVolumeByExitActive allows the restore only after a successful save.
 * The demo flag in MainApplication gates both the audio changes and the notification.
 */
package idu.com.mmsf.mmimusicstreamingfree.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import idu.com.mmsf.mmimusicstreamingfree.MainActivity;
import idu.com.mmsf.mmimusicstreamingfree.MainApplication;
import idu.com.mmsf.mmimusicstreamingfree.MainWidgetProvider;
import idu.com.mmsf.mmimusicstreamingfree.R;

public class BTStreamingService extends Service {
    /**
     * Set once the volume is saved and raised, so stop does not restore a value that was never
     * stored.
     */
    private boolean isSetVolumeByExitActive = false;

    /**
     * The same id names the channel created on Android O and later and the channel given to the
     * notification builder.
     */
    private static final String CHANNEL_ID = "idu.com.mmsf.mmimusicstreamingfree.APP_CHANNEL_ID";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        // onCreate runs once per service instance, so further startService calls do not repeat the
        // audio setup.
        MainApplication.setIsServiceRunning(true);
        MainWidgetProvider.updateWidget(getApplicationContext());
        startBTStreaming();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate, and with it the audio setup, again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MainApplication.setIsServiceRunning(false);
        MainWidgetProvider.updateWidget(getApplicationContext());
        stopBTStreaming();
        cancelNotification();
    }

    private void startBTStreaming() {
        // With demo mode off nothing changes and no notification is shown, but onDestroy still
        // resets the mode and SCO.
        if (MainApplication.getIsDemoOk()) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            //Save Volume
            try {
                // The current volume is saved before the maximum is set, and a flags value of 0
                // shows no volume UI. If either call throws, the flag stays false and
                // stopBTStreaming skips the restore. For example, a volume of 5 on a stream whose
                // maximum is 15 is raised to 15 and returned to 5 on stop.
                MainApplication.setVolumeOnStart(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                isSetVolumeByExitActive = true;
            } catch (Exception ex) {
                isSetVolumeByExitActive = false;
            }

            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            showNotification();
        }
    }

    private void stopBTStreaming() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            // Only a volume that startBTStreaming saved is restored, and any exception from the
            // restore is swallowed.
            if (isSetVolumeByExitActive)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MainApplication.getVolumeOnStart(), 0);
        } catch (Exception ex) {
        }

        // Mode and SCO are reset outside the try, so they still happen when the volume restore
        // throws.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
    }

    private Notification showNotification() {
        // Notification channels exist only from Android O, where a notification needs one in order
        // to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel();

        // cancelAll clears every notification this app has posted before the new one is shown.
        cancelNotification();
        Intent targetIntent = new Intent(this, MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(getBaseContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is ongoing and not auto-cancelled, so the user cannot swipe it away,
        // and tapping it opens MainActivity while leaving it shown.
        Notification notif = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_text))
                .setContentIntent(pending)
                .setOngoing(true)
                .setAutoCancel(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();

        NotificationManager notificationService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id 111 is fixed, posting again replaces this notification instead of adding
        // another.
        notificationService.notify(111, notif);

        return notif;
    }

    private void cancelNotification() {
        NotificationManager notificationService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationService.cancelAll();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        //create and register the notification channel
        NotificationManager notificationService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = notificationService.getNotificationChannel(CHANNEL_ID);
        // The channel is built only when none with this id exists, so later calls leave an
        // existing channel and its settings unchanged.
        if (notificationChannel == null) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(getString(R.string.notification_channel_description));
            notificationService.createNotificationChannel(channel);
        }
    }
}
