/*
 * Base for login screens that adds a session inactivity timeout and a logout on shaking the phone.
 * Both act only while Prefs marks the user as logged in. onResume either restarts the timer or
 * logs out if the stored timer start plus Const.LOGIN_FINISH_DELAY has passed, every user
 * interaction restarts the timer, and onPause cancels the pending callback and unregisters the
 * sensor. logout clears the flag, notifies the server without waiting for its answer, closes the
 * task's activities and opens LoginActivity. Returning from a result sets a flag that lets the
 * next resume skip its deadline check once.
 */
package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;

import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.models.login.ResponseAuthInfos;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginBaseActivity extends BaseActivity implements SensorEventListener {
    /**
     * Compared with the acceleration magnitude minus gravity, in m/s².
     */
    private static final float SHAKE_THRESHOLD = 20;
    /**
     * At most one shake can trigger a logout per second.
     */
    private static final int MIN_TIME_BETWEEN_SHAKES_MILLISECS = 1000;

    private SensorManager mSensorManager;
    /**
     * Null whenever no timeout is pending: startTimer creates it lazily and stopTimer drops it.
     */
    private Handler handler = null;

    // Aby pri navratu zpet(napr. z nastaveni na login) nevolalo stale dokola .logout()
    private boolean resumeAfterResult = false;

    /**
     * Starts at 0, so curTime minus 0 exceeds 1000 and the first strong enough shake is always
     * acted on.
     */
    private long mLastShakeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // While logged out, resume neither starts the timer nor registers the sensor.
        if (Prefs.getIsLogged(this)) {
            long lastTimerStart = Prefs.getLastTimerStart(this);

            // Pokud od spusteni timeru uplynulo 30 minut tak logout
            if (resumeAfterResult || lastTimerStart == 0 || lastTimerStart + Const.LOGIN_FINISH_DELAY >= System.currentTimeMillis()) {
                // Reached after a result, when no start time was ever stored (0), or before start
                // plus LOGIN_FINISH_DELAY has passed. For example, with a start at t and a delay
                // D, a resume at t+D-1 restarts the timer, which stores a new start time, while a
                // resume at t+D+1 logs out.
                startTimer();
            } else {
                logout(true);
            }

            // Shake
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timer and the shake listener are released even when a logout has already cleared
        // the flag, so the pending callback cannot end a later session. The stored start time is
        // kept, so time spent paused still counts when onResume checks the deadline.
        stopTimer();
        // Shake
        mSensorManager.unregisterListener(this);

        if (Prefs.getIsLogged(this)) {
            // onActivityResult runs before onResume, so clearing the flag here limits it to the
            // single resume that follows a result.
            resumeAfterResult = false;
        }
    }

    // ================================================================================
    // Shake
    // ================================================================================

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With the shake setting off, every reading is ignored.
        if (!Prefs.getShakeLogout(this)) {
            return;
        }

        Sensor mySensor = event.sensor;

        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();

            // Only a triggered shake updates mLastShakeTime, so readings within 1000 ms of the
            // last logout are skipped.
            if ((curTime - mLastShakeTime) > MIN_TIME_BETWEEN_SHAKES_MILLISECS) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // For a phone at rest the magnitude is about 9.81, giving about 0. A magnitude of
                // 30 gives about 20.19, which is above 20 and triggers the logout.
                double acceleration = Math.sqrt(Math.pow(x, 2) +
                        Math.pow(y, 2) +
                        Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;

                // Trigger shake event!
                if (acceleration > SHAKE_THRESHOLD) {
                    // Okamzik v ktery shake probehl
                    mLastShakeTime = curTime;

                    // Logout
                    logout(false);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    // ================================================================================
    // Logout, Timer
    // ================================================================================

    public void logout(final boolean autoLogout) {
        // The flag is cleared first so that onUserInteraction and onResume no longer restart the
        // timer.
        Prefs.setIsLogged(this, false);

        // Poslat serveru ze chce odhlasit uzivatele
        Api.getService(this).logout(Prefs.getRestUid(this))
                .enqueue(new Callback<ResponseAuthInfos>() {
                    // Both outcomes are ignored, and the local logout goes ahead without waiting
                    // for the server.
                    @Override
                    public void onResponse(Call<ResponseAuthInfos> call,
                                           Response<ResponseAuthInfos> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                    }
                });

        // Any exception is swallowed so the login screen is still started.
        try {
            // finishAffinity() zavre predesle(v pozadi) spustene aktivity
            finishAffinity();
        } catch (Exception ignored) {

        }

        // Logout
        Intent i = LoginActivity.newIntent(this);
        // The "logout" extra is always set, while "auto_logout" is added only when autoLogout is
        // true (the timer and the resume deadline) and not for a shake.
        i.putExtra("logout", true);

        if (autoLogout) {
            i.putExtra("auto_logout", true);
        }
        startActivity(i);
    }

    // ================================================================================
    // Timer
    // ================================================================================

    Runnable runnableFinish = new Runnable() {
        // Posted by startTimer on a Handler created on the calling thread, and ends the session as
        // an automatic logout.
        @Override
        public void run() {
            logout(true);
        }
    };

    private void startTimer() {
        // A reused handler first drops the pending callback, so only one timeout is queued at a
        // time.
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(runnableFinish);
        }

        // This stored start time is what onResume compares against LOGIN_FINISH_DELAY.
        Prefs.setLastTimerStart(this, System.currentTimeMillis());

        // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
        handler.postDelayed(runnableFinish, 1000 * 60 * 30);
    }

    private void stopTimer() {
        if (handler != null) {
            handler.removeCallbacks(runnableFinish);
            // Nulling the handler makes the next startTimer create a fresh one.
            handler = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // While logged in, each touch or key press restarts the 30-minute countdown.
        if (Prefs.getIsLogged(this)) {
            startTimer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every result, whatever its code, so the next resume restarts the timer instead
        // of checking the deadline.
        resumeAfterResult = true;
    }
}
