/*
 * Runs one reminder synchronization and arms the next run after the interval saved in Prefs.
 * onStartCommand optionally promotes the service to the foreground and schedules an alarm that
 * fires AlarmSyncReceiver. It then calls GwtXmlReminderList.synchronizeAll and stops itself. The
 * receiver restarts the cycle through ApiUtils.synchronizeReminders.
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
import cz.pelvoro.pillow.models.reminder.GwtXmlReminderList;
import cz.pelvoro.pillow.receivers.AlarmSyncReceiver;
import cz.pelvoro.pillow.utils.Prefs;

public class RemindersSyncService extends Service {

    /**
     * Extra key for a flag: true means run without a foreground notification, which ApiUtils
     * passes below Android 8.
     */
    public static final String BACKGROUND = "background";
    public static final String CHANNEL_ID = "ReminderSyncServiceChannel";

    public static Intent newIntent(Context context, boolean background) {
        Intent intent = new Intent(context, RemindersSyncService.class);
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

        // Required when started through startForegroundService, which must be followed promptly by
        // startForeground.
        if (!background) {
            createNotificationChannel();

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.reminders_sync))
                    .setContentText("")
                    .setSmallIcon(R.drawable.ic_pillow)
                    .build();

            // Id 2 keeps this notification apart from ids 1 and 3 of the other foreground
            // services.
            startForeground(2, notification);
        }

        // The refresh interval is read from Prefs on every run, so a changed setting applies from
        // the next alarm. Arming before synchronizeAll keeps the chain alive even if the sync
        // throws.
        startSyncAlarm(Prefs.getRemindersRefresh(this));
        GwtXmlReminderList.synchronizeAll(this);
        stopSelf();
        return START_REDELIVER_INTENT;
    }

    private void startSyncAlarm(int minutes) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int flag;
        // FLAG_IMMUTABLE is added from Android 12 on, where every PendingIntent must declare
        // whether it is mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending sync alarm; each run
        // replaces the previous alarm instead of adding one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
                AlarmSyncReceiver.newIntent(this), flag);
        // The L suffix makes the product a long. Example: 30 minutes gives 30 * 60000L = 1,800,000
        // ms from now. An interval of 0 schedules the alarm for the current moment.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, alarmIntent);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.reminders_sync), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

}
