/*
 * Alarm target for offline document synchronization: OfflineDocSyncService schedules this
 * receiver's intent a day ahead, and each broadcast hands off to ApiUtils.synchronizeOfflineDoc.
 */
package cz.pelvoro.pillow.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.pelvoro.pillow.utils.ApiUtils;

public class OfflineDocSyncReceiver extends BroadcastReceiver {

    public static Intent newIntent(Context context) {
        return new Intent(context, OfflineDocSyncReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ApiUtils.synchronizeOfflineDoc(context);
    }

}
