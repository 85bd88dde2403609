package cz.pelvoro.pillow.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.services.DocumentsSendService;

/**
 * Keeps the "documents waiting to be sent" notification in step with the stored drafts.
 */
public class DocumentsNotificationUtils {

    // extras read by DocumentsSendService.onStartCommand
    private static final String CAR_NOT_SEND_COUNT = "car_not_send_count";
    private static final String KM_NOT_SEND_COUNT = "km_not_send_count";

    /**
     * Starts (or updates) DocumentsSendService with the counts of unsent car and km records while
     * there are any, and stops it when none are left.
     */
    public static void startOrStop(Context context) {
        if (context == null) return;
        int carCount = Car.getNotSendCount();
        int kmCount = Km.getNotSendCount();
        Intent intent = new Intent(context, DocumentsSendService.class);
        if (carCount + kmCount > 0) {
            intent.putExtra(CAR_NOT_SEND_COUNT, carCount);
            intent.putExtra(KM_NOT_SEND_COUNT, kmCount);
            try {
                ContextCompat.startForegroundService(context, intent);
            } catch (IllegalStateException | SecurityException e) {
                // the system refused the service (app in background, missing permission); the
                // badges in the app still show the counts
            }
        } else {
            context.stopService(intent);
        }
    }

}
