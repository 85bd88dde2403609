/*
 * Runs one synchronization of offline documents and arms the next run a day later. onStartCommand
 * optionally promotes the service to the foreground and schedules an alarm that fires
 * OfflineDocSyncReceiver. It then calls OfflineDoc.synchronizeAll and stops itself. The receiver
 * restarts the cycle through ApiUtils.synchronizeOfflineDoc.
 */
package cz.pelvoro.pillow.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.docs.OfflineDoc;
import cz.pelvoro.pillow.receivers.OfflineDocSyncReceiver;

public class OfflineDocSyncService extends Service {

    /**
     * Extra key for a flag: true means run without a foreground notification, which ApiUtils
     * passes below Android 8, where a plain startService needs none.
     */
    public static final String BACKGROUND = "background";
    public static final String CHANNEL_ID = "OfflineDocSyncServiceChannel";

    public static Intent newIntent(Context context, boolean background) {
        Intent intent = new Intent(context, OfflineDocSyncService.class);
        intent.putExtra(BACKGROUND, background);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean background = intent.getBooleanExtra(BACKGROUND, false);

        // A service launched with startForegroundService must call startForeground soon after
        // starting, so the notification is required whenever background is false.
        if (!background) {
            createNotificationChannel();

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.documents_sync))
                    .setContentText("")
                    .setSmallIcon(R.drawable.ic_pillow)
                    .build();

            // Id 3 keeps this notification distinct from ids 1 and 2 of the other foreground
            // services.
            startForeground(3, notification);
        }

        // The alarm is armed before the sync runs, so the next run is already queued even if
        // synchronizeAll throws.
        startSyncOfflineDoc();
        OfflineDoc.synchronizeAll(this);
        // The service stops as soon as synchronizeAll returns, which also removes its foreground
        // notification.
        stopSelf();
        return START_REDELIVER_INTENT;
    }

    private void startSyncOfflineDoc() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int flag;
        // Android 12 and later require every PendingIntent to declare whether it is mutable, hence
        // FLAG_IMMUTABLE there; older versions keep plain FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so arming the alarm
        // again replaces the earlier alarm rather than adding a second.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 2,
                OfflineDocSyncReceiver.newIntent(this), flag);
        // 24 * 60 * 60 * 1000L is 86,400,000 ms, one day from now. RTC_WAKEUP with
        // setAndAllowWhileIdle lets the alarm wake the device even in Doze.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 24 * 60 * 60 * 1000L, alarmIntent);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.documents_sync), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

}
