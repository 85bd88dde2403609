/*
 * Foreground service that keeps an ongoing, low-importance notification showing how many documents
 * are unsent. onStartCommand creates the channel and adds the car and km counts from the start
 * intent. It then promotes the service to the foreground. Tapping the notification opens
 * NotificationActivity for the saved code and username.
 */
package cz.pelvoro.pillow.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.orm.SugarRecord;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.NotificationActivity;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.List;

public class DocumentsSendService extends Service {

    /**
     * Own channel id, separate from the reminder channel, so this channel's low importance does
     * not quiet reminder alerts.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    private List<SugarRecord> itemsToSend;
    private int itemIndex;

    /**
     * Extra keys read by onStartCommand; a key missing from the intent counts as 0.
     */
    private static final String CAR_NOT_SEND_COUNT = "car_not_send_count";
    private static final String KM_NOT_SEND_COUNT = "km_not_send_count";
    private static final String SEND_NOW = "send_now";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Intent notificationIntent = NotificationActivity.newIntent(this, Prefs.getCode(this), Prefs.getUsername(this), 0);
        // Request code 0 with FLAG_CANCEL_CURRENT makes each start replace the previous tap
        // intent, so the notification opens with the currently saved code and username.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int carDocumentsCount = intent.getIntExtra(CAR_NOT_SEND_COUNT, 0);
        int kmDocumentsCount = intent.getIntExtra(KM_NOT_SEND_COUNT, 0);
        // Example: 2 car documents and 3 km documents give the text "…: 5".
        String documentsCount = String.valueOf(carDocumentsCount + kmDocumentsCount);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.pillow_service))
                .setContentText(getString(R.string.documents_count) + ": " + documentsCount)
                .setSmallIcon(R.drawable.ic_pillow)
                .setContentIntent(pendingIntent)
                .build();

        // Id 1 differs from the ids 2 and 3 used by the sync services, so their foreground
        // notifications do not replace one another.
        startForeground(1, notification);
        // START_REDELIVER_INTENT makes the system restart a killed service with the same intent,
        // so the counts are shown again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients can only start this service; returning null gives a binding client no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.pillow_service), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

}
