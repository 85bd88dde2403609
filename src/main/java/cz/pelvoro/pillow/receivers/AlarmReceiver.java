/*
 * Turns a reminder alarm into a notification the user can see, and re-arms the reminder when it
 * still recurs. newIntent serializes the reminder to JSON in an extra, and onReceive reads it
 * back. onReceive makes sure the notification channel exists, then posts a notification keyed by
 * the reminder's object id whose tap opens NotificationActivity. Last, it asks the reminder to
 * schedule its next alarm when the reminder allows it.
 */
package cz.pelvoro.pillow.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.NotificationActivity;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra key that newIntent writes the reminder JSON under and onReceive reads it from, so both
     * sides must use this same key.
     */
    public static final String REMINDER = "reminder";
    /**
     * Channel id shared by createNotificationChannel and the notification builder. On Android 8
     * and later, a notification posted to a channel id that was never created is not shown.
     */
    public static final String CHANNEL_ID = "ReminderChannel";

    /**
     * The whole reminder travels as a Gson JSON string, because an Intent extra cannot hold the
     * object itself. The receiver rebuilds its own copy from that string.
     */
    public static Intent newIntent(Context context, GwtXmlReminder reminder) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(REMINDER, new Gson().toJson(reminder));
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reminderJson = intent.getStringExtra(REMINDER);
        GwtXmlReminder reminder = new Gson().fromJson(reminderJson, GwtXmlReminder.class);
        // Runs before the notification is built and posted, so the channel already exists on the
        // first alarm after install.
        createNotificationChannel(context);
        Intent startIntent = NotificationActivity.newIntent(context, reminder.getCode(), reminder.getLogin(),
                1, reminder.getObjId().intValue());
        // Using the object id as request code gives each reminder its own PendingIntent, so two
        // reminders do not overwrite each other's extras. FLAG_CANCEL_CURRENT replaces an older
        // intent for the same reminder with this fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, reminder.getObjId().intValue(), startIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = context.getString(R.string.app_name);
        String service = context.getString(R.string.reminding);
        String text = reminder.getName();
        String name = reminder.getDescription();
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(text)
                .setContentText(name)
                .setSmallIcon(R.drawable.ic_pillow)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The object id doubles as the notification id, so a repeated alarm for the same reminder
        // replaces its earlier notification instead of stacking a second one.
        manager.notify(reminder.getObjId().intValue(), notification);

        // schedule the next occurrence of the reminder
        if (reminder.getEnabled() && reminder.inFuture() && reminder.getNotifyDays() > 0) {
            // A reminder that is disabled, is not in the future, or has a notifyDays value of zero
            // or less gets no further alarm, and the chain ends here.
            reminder.startAlarm(context);
        }

    }

    /**
     * Creating a channel whose id already exists keeps the existing channel, so running this on
     * every alarm is harmless. The high importance and sound set here only take effect the first
     * time the channel is created. Below Android 8 there are no channels and nothing is done.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notifications), importance);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
