package cz.pelvoro.pillow.workers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cz.pelvoro.pillow.models.reminder.GwtXmlReminderList;
import cz.pelvoro.pillow.receivers.AlarmSyncReceiver;
import cz.pelvoro.pillow.utils.Prefs;

/**
 * Android 12+ counterpart of services.RemindersSyncService (which may not be started from the
 * background there): re-arms the sync alarm with the refresh interval from Prefs, then runs one
 * reminder sync.
 */
public class ReminderSyncWorker extends Worker {

    public ReminderSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Same alarm as RemindersSyncService: request code 0 replaces the pending one. Workers
        // run on Android 12+ only, so the PendingIntent is always immutable.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, AlarmSyncReceiver.newIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + Prefs.getRemindersRefresh(context) * 60000L, alarmIntent);

        GwtXmlReminderList.synchronizeAll(context);
        return Result.success();
    }

}
