/*
 * Runs as a WorkManager job that first schedules a wake-up broadcast to OfflineDocSyncReceiver for
 * a day later and only then synchronizes all offline documents. Because the alarm is armed before
 * the sync, the next broadcast stays scheduled even if OfflineDoc.synchronizeAll throws.
 */
package cz.pelvoro.pillow.workers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cz.pelvoro.pillow.models.docs.OfflineDoc;
import cz.pelvoro.pillow.receivers.OfflineDocSyncReceiver;

/**
 * Android 12+ counterpart of services.OfflineDocSyncService: re-arms the daily alarm, then runs
 * one offline document sync.
 */
public class OfflineDocSyncWorker extends Worker {

    public OfflineDocSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Same alarm as OfflineDocSyncService: request code 2, a day from now.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2, OfflineDocSyncReceiver.newIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAndAllowWhileIdle can fire while the device dozes; the offset is 24*60*60*1000 =
        // 86,400,000 ms added to wall-clock time, as RTC_WAKEUP expects.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 24 * 60 * 60 * 1000L, alarmIntent);

        OfflineDoc.synchronizeAll(context);
        // Success is reported without checking the sync's outcome; an exception from it leaves
        // doWork instead.
        return Result.success();
    }

}
