/*
 * Static helpers around the API and background sync. They cover a server clock check, handling of
 * failed responses, a connectivity test and the entry points that start reminder and
 * offline-document synchronization. They also cover reverse geocoding and dialogs that lead to
 * mobile-data settings. The two sync methods first fill in missing user codes from stored users
 * via loginToCode, then choose WorkManager, a foreground service or a plain service by Android
 * version; the alarm receivers call them to repeat the cycle.
 */
package cz.pelvoro.pillow.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.activities.login.CaptchaActivity;
import cz.pelvoro.pillow.models.car.ResponseCurrentTime;
import cz.pelvoro.pillow.models.docs.OfflineDoc;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.services.OfflineDocSyncService;
import cz.pelvoro.pillow.services.RemindersSyncService;
import cz.pelvoro.pillow.workers.OfflineDocSyncWorker;
import cz.pelvoro.pillow.workers.ReminderSyncWorker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiUtils {

    /**
     * Compares the server time with the device clock. When the two differ by more than
     * Const.MAX_TIME_DIFFERENCE, it shows a dialog that cannot be cancelled, and its OK button
     * finishes the activity. Network failures, empty bodies and parse errors are all ignored, so
     * the check never blocks on its own failure.
     */
    public static void timeTest(Activity activity) {
        Api.getService(activity).currentTime().enqueue(new Callback<ResponseCurrentTime>() {
            @Override
            public void onResponse(Call<ResponseCurrentTime> call, Response<ResponseCurrentTime> response) {
                // Skips the dialog when the activity is already finishing, since showing a dialog
                // on a finishing activity can fail.
                if (response.isSuccessful() && !activity.isFinishing()) {
                    try {
                        ResponseCurrentTime json = response.body();
                        if (json != null) {
                            // The "T" separator is replaced with a space to fit the pattern. The
                            // parsed value is read in the device's default time zone.
                            String dateString = json.getCode().replace("T", " ");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date date = sdf.parse(dateString);

                            // The result is positive when the server is ahead. Example: a device 3
                            // minutes behind gives +180,000 ms, above the 120,000 ms limit, so the
                            // dialog appears. A 90-second difference either way shows nothing.
                            long difference = date.getTime() - Calendar.getInstance().getTimeInMillis();

                            if (Math.abs(difference) > Const.MAX_TIME_DIFFERENCE) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.error)
                                        .setMessage(R.string.error_time)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                activity.finish();
                                            }
                                        }).show();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseCurrentTime> call, Throwable t) {

            }
        });
    }

    public static void checkForKnownErrors(Activity activity, Response response) {
        checkForKnownErrors(activity, response, R.string.error_response);
    }

    /**
     * Does nothing for a successful response or a null activity. A 429 opens CaptchaActivity for a
     * result, and a 503 shows the server-outage error. After either of these, and for every other
     * failing code, the generic message is shown too, except on a BaseActivity that reports itself
     * inactive.
     */
    public static void checkForKnownErrors(Activity activity, Response response, int errorMessage) {
        if (!response.isSuccessful() && activity != null) {
            if (response.code() == 429) {
                Intent intent = CaptchaActivity.newIntent(activity);
                activity.startActivityForResult(intent, 0);
            } else if (response.code() == 503) {
                UIUtils.showError(activity, R.string.problem, R.string.error_server_out);
            }

            if (activity instanceof BaseActivity) {
                if (((BaseActivity)activity).getActivityIsActive()) {
                    UIUtils.showError(activity, R.string.error, errorMessage);
                }
            } else {
                UIUtils.showError(activity, R.string.error, errorMessage);
            }
        }
    }

    /**
     * Returns false when the context, the connectivity manager or the active network is missing;
     * otherwise it returns whether the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null && cm.getActiveNetworkInfo() != null) {
                isConnected = cm.getActiveNetworkInfo().isConnected();
            }
        }
        return isConnected;
    }

    /**
     * Scans all stored users in order; the first user whose login equals the argument supplies the
     * code. Returns null when no user matches.
     */
    private static String loginToCode(String login) {
        for (User user : User.listAll(User.class)) {
            String userLogin = user.getLogin();
            if (login.equals(userLogin)) {
                return user.getCode();
            }
        }
        return null;
    }

    public static void synchronizeReminders(Context context) {
        // fill in missing user codes
        for (GwtXmlReminder reminder : GwtXmlReminder.find(GwtXmlReminder.class, "code IS NULL")) {
            String code = loginToCode(reminder.getLogin());
            if (code != null) {
                reminder.setCode(code);
                // Only reminders whose login matches a stored user are saved. The rest keep a null
                // code and are tried again on the next call.
                reminder.save();
            }
        }

        // From Android 12, the sync runs as a tagged one-time WorkManager request. Android 8 to 11
        // use startForegroundService with background false, so the service posts its notification.
        // Older versions start a plain service with background true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            OneTimeWorkRequest reminderWorker = new OneTimeWorkRequest.Builder(ReminderSyncWorker.class)
                    .addTag("REMINDERS_SYNC_WORKER_TAG")
                    .build();
            WorkManager.getInstance(context).enqueue(reminderWorker);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(RemindersSyncService.newIntent(context, false));
            } else {
                context.startService(RemindersSyncService.newIntent(context, true));
            }
        }
    }

    public static void synchronizeOfflineDoc(Context context) {
        // fill in missing user codes
        for (OfflineDoc offlineDoc : OfflineDoc.find(OfflineDoc.class, "user_code IS NULL")) {
            String code = loginToCode(offlineDoc.getUserLogin());
            if (code != null) {
                offlineDoc.setUserCode(code);
                // As with reminders, documents without a matching user keep a null user code and
                // are tried again next time.
                offlineDoc.save();
            }
        }

        // Same version split as synchronizeReminders, using OfflineDocSyncWorker and
        // OfflineDocSyncService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            OneTimeWorkRequest offlineDocWorker = new OneTimeWorkRequest.Builder(OfflineDocSyncWorker.class)
                    .addTag("OFFLINE_DOC_SYNC_WORKER_TAG")
                    .build();
            WorkManager.getInstance(context).enqueue(offlineDocWorker);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(OfflineDocSyncService.newIntent(context, false));
            } else {
                context.startService(OfflineDocSyncService.newIntent(context, true));
            }
        }
    }

    /**
     * Reverse-geocodes the location, asking for at most one result, and returns that result's
     * first address line. Returns an empty string when nothing is found, when the match has no
     * lines (max index -1), or when the geocoder throws IOException, for example without network.
     */
    public static String getAddress(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address obj = addresses.get(0);
                if (obj.getMaxAddressLineIndex() >= 0) {
                    return obj.getAddressLine(0);
                }
            }
        } catch (IOException ignored) {
        }
        return "";
    }

    /**
     * The positive button opens the settings; the negative button has no listener and only
     * dismisses the dialog.
     */
    public static void showMobileDataDialog(final Activity activity) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.allow_data)
                .setMessage(R.string.allow_data_message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showMobileDataSettings(activity);
                    }})
                .setNegativeButton(R.string.not_allow, null).show();
    }

    /**
     * On Android 9 and later it tries the data-usage settings first, then falls back to the
     * general settings screen. Below Android 9 the general screen is tried directly. When no
     * screen can be opened, a long toast asks the user to turn mobile data on.
     */
    public static void showMobileDataSettings(Activity activity) {
        Intent intent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivityForResult(intent, 0);
                } catch (Exception ee) {
                    Toast.makeText(activity, R.string.turn_on_mobile_data, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, R.string.turn_on_mobile_data, Toast.LENGTH_LONG).show();
            }
        }
    }

}
