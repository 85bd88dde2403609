/*
 * Alarm target for reminder synchronization: RemindersSyncService schedules this receiver's
 * intent, and each broadcast hands off to ApiUtils.synchronizeReminders.
 */
package cz.pelvoro.pillow.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.pelvoro.pillow.utils.ApiUtils;

public class AlarmSyncReceiver extends BroadcastReceiver {

    public static Intent newIntent(Context context) {
        return new Intent(context, AlarmSyncReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ApiUtils.synchronizeReminders(context);
    }

}
