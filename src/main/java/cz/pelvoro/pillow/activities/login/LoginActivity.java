/*
 * Runs the login screen: each resume restores a stored token, from preferences or else from the
 * first saved User row, then shows a no-connection panel, the login-method panel, or a looping
 * intro animation when no token exists. The biometric, four-digit PIN and password methods all end
 * in loginWithToken, which chains restUid, getOperator, getParty and start; the password path
 * first trades username and password for a rest UID and then a fresh token via createAuthInfos. A
 * static version check, run once per process, holds back the biometric prompt through
 * pendingShowBiometric until it answers. The screen also hosts two bottom sheets, one with unsent
 * photo counts and one for switching language, and listens for network changes only while resumed.
 */
package cz.pelvoro.pillow.activities.login;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.activities.car.CarsActivity;
import cz.pelvoro.pillow.activities.car.GreenActivity;
import cz.pelvoro.pillow.activities.car.HelpActivity;
import cz.pelvoro.pillow.activities.car.KmsActivity;
import cz.pelvoro.pillow.activities.users.UsersActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.models.car.MessageEvent;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthInfos;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.DocumentsNotificationUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AnimatorListener only so that onAnimationEnd can replay the intro animation in a loop
 * with a pause between plays.
 */
public class LoginActivity extends BaseActivity implements Animator.AnimatorListener {

    /**
     * Intent extra keys. LOGOUT, AUTO_LOGOUT and AUTO_LOGIN are each acted on once and then set
     * back to false on the activity's own intent, so a later resume, showLogin call or recreate
     * reading the same intent does not act on them again.
     */
    public static final String LOGOUT = "logout";
    public static final String AUTO_LOGOUT = "auto_logout";
    public static final String AUTO_LOGIN = "auto_login";
    /**
     * PAGE and ITEM_ID are passed through to MenuActivity after login, with defaults 0 and -1 when
     * absent.
     */
    public static final String PAGE = "page";
    public static final String ITEM_ID = "item_id";
    public static final int REQUEST_MENU = 100;
    /**
     * onActivityResult recreates the activity when UsersActivity, started with this code, returns
     * RESULT_OK.
     */
    public static final int REQUEST_USERS = 101;

    /**
     * Static, so the version request runs once per process and not once per LoginActivity
     * instance; both the response and failure callbacks set it, so a failed request also counts as
     * checked.
     */
    private static boolean versionAndApiChecked = false;

    /**
     * Created lazily in onAnimationEnd and set to null in onStop after its pending replay is
     * removed.
     */
    private Handler animationHandler;

    @BindView(R.id.login_start_layout)
    RelativeLayout layoutStart;
    @BindView(R.id.login_animation)
    LottieAnimationView animation;

    @BindView(R.id.login_no_connection_layout)
    RelativeLayout layoutNoConnection;

    /**
     * Holds the login-method UI; showLogin makes it visible and showNoConnection hides it.
     */
    @BindView(R.id.login_logged_layout)
    RelativeLayout layoutLogged;
    @BindView(R.id.login_problems)
    TextView textProblems;
    @BindView(R.id.login_problems_layout)
    LinearLayout layoutProblems;
    @BindView(R.id.login_method_layout)
    LinearLayout layoutMethod;

    @BindView(R.id.login_pin_layout)
    LinearLayout layoutPin;
    @BindView(R.id.login_pin)
    EditText editPin;
    @BindView(R.id.login_pin_hint)
    TextView textPinHint;

    @BindView(R.id.login_password_layout)
    LinearLayout layoutPassword;
    @BindView(R.id.login_password)
    TextInputEditText editPassword;

    @BindView(R.id.login_method_touch)
    ImageView imageTouch;
    @BindView(R.id.login_method_pin)
    ImageView imagePin;
    @BindView(R.id.login_method_password)
    ImageView imagePassword;

    @BindView(R.id.login_change_user)
    TextView textUsers;
    @BindView(R.id.login_dont_know)
    TextView textDontKnow;

    /**
     * Full-screen progress overlay; loginWithToken or loginWithPassword shows it and whichever
     * step of the login chain fails hides it again, while success leaves it up until start
     * finishes the activity.
     */
    @BindView(R.id.progress)
    RelativeLayout progress;

    @BindView(R.id.main_photo_bottom_sheet)
    public LinearLayout layoutSheetPhoto;

    @BindView(R.id.language_bottom_sheet)
    public LinearLayout layoutSheetLanguage;

    /**
     * Unsent-item badges, refreshed by showBadge on resume and on each MessageEvent.
     */
    @BindView(R.id.bottom_main_photo_km_count)
    public TextView textKmCount;
    @BindView(R.id.main_photo_count)
    public TextView textPhotoCount;
    @BindView(R.id.bottom_main_photo_car_count)
    public TextView textCarCount;

    @BindView(R.id.main_language)
    public ImageView imageLanguage;
    @BindView(R.id.language_1)
    TextView textLanguage1;
    @BindView(R.id.language_2)
    TextView textLanguage2;
    @BindView(R.id.language_3)
    TextView textLanguage3;

    /**
     * Count of wrong PIN entries, loaded from preferences in showLogin and written back after each
     * change; at 10 the stored PIN is cleared and the PIN method is hidden.
     */
    private int pinCounter = 0;
    private BottomSheetBehavior sheetPhoto;
    private BottomSheetBehavior sheetLanguage;
    /**
     * Non-null while the auto-logout dialog is showing; touch does not open the biometric prompt
     * during that time.
     */
    private AlertDialog dialogLogout;
    /**
     * Set by touch when the version check has not answered yet; the check's callbacks then open
     * the deferred prompt.
     */
    private boolean pendingShowBiometric = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Entering the login screen resets the session state: the timer start is zeroed and the
        // logged-in flag is cleared.
        Prefs.setLastTimerStart(this, 0);
        Prefs.setIsLogged(this, false);
        // Password class with suggestions turned off, so the keyboard offers no completions for
        // the typed password.
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setInputType with a password variation switches the field to a monospace face, so the
        // light sans-serif face has to be set after it.
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        editPassword.setTypeface(typeface);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        UIUtils.statusWhiteTextColor(this);
        UIUtils.navigationHardColor(this);

        sheetLanguage = BottomSheetBehavior.from(layoutSheetLanguage);
        sheetPhoto = BottomSheetBehavior.from(layoutSheetPhoto);

        // Picks the language flag from the current locale; any language other than cs or sk shows
        // the English icon.
        switch(getResources().getConfiguration().locale.getLanguage()) {
            case "cs":
                imageLanguage.setImageResource(R.drawable.ic_czech);
                break;
            case "sk":
                imageLanguage.setImageResource(R.drawable.ic_slovak);
                break;
            default:
                imageLanguage.setImageResource(R.drawable.ic_english);
                break;
        }

        // Gives the entered dots and the hint below them the same spacing.
        editPin.setLetterSpacing(1.5f);
        textPinHint.setLetterSpacing(1.5f);
        // The flag is cleared right after the dialog is shown, so a later read of the same intent
        // does not show it a second time.
        if (getIntent().getBooleanExtra(AUTO_LOGOUT, false)) {
            showLogoutDialog();
            getIntent().putExtra(AUTO_LOGOUT, false);
        }
        // Masks the PIN field with circles; see pinTransformationMethod.
        editPin.setTransformationMethod(pinTransformationMethod);
        animation.addAnimatorListener(this);

        // These background requests start on every onCreate; checkVersionAndApi does nothing when
        // an earlier instance in this process already completed the check.
        ApiUtils.synchronizeReminders(this);
        ApiUtils.synchronizeOfflineDoc(this);
        checkVersionAndApi();
        getInsuranceCompanies();
        getCountries();
    }

    @OnClick(R.id.login_pin_layout)
    void pinEditLayoutClick() {
        // Tapping anywhere in the PIN row moves focus to the field and asks for the soft keyboard.
        editPin.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editPin, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Caches the insurance company list in preferences on a successful response; failures are
     * ignored, so the cached list stays as it was.
     */
    private void getInsuranceCompanies() {
        Call<GwtXmlCodelistEntries> call = Api.getService(this).getInsuranceCompanies();
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    Prefs.setInsuranceCompanies(LoginActivity.this, response.body());
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Conditional request: the stored header value is sent with the call, and on success the new
     * ETag and body are stored together. A 304 reply is outside the 2xx range that isSuccessful
     * accepts, so in that case the cached list and ETag remain unchanged.
     */
    private void getCountries() {
        Call<GwtXmlCodelistEntries> call = Api.getService(this).getCountries(Prefs.getCountriesHeader(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    Prefs.setCountriesHeader(LoginActivity.this, response.headers().get("ETag"));
                    Prefs.setCountries(LoginActivity.this, response.body());
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Registered in onResume only when a token exists, and unregistered in onPause.
     */
    private void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Network callbacks are not delivered on the main thread, which is why networkCallback
        // posts its view changes with runOnUiThread.
        cm.registerNetworkCallback(builder.build(), networkCallback);
    }

    /**
     * unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
     * registered, for example in onPause after a resume that found no token; that case is
     * swallowed here.
     */
    private void unregisterNetworkCallback() {
        try {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Switches between the login panel and the no-connection panel as networks come and go.
     * onAvailable is also delivered shortly after registration when a matching network already
     * exists, so showLogin can run again right after onResume's own call.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(final Network network) {
            super.onAvailable(network);
            runOnUiThread(() -> showLogin());
        }

        @Override
        public void onLost(final Network network) {
            super.onLost(network);
            runOnUiThread(() -> showNoConnection());
        }
    };

    /**
     * Sends the device SDK level and interprets the reply code: "UNSUPPORTED" shows an old-Android
     * message, a number above 99 shows an update dialog, and any other number, a non-numeric code,
     * a missing body or code, an HTTP error or a network failure opens a pending biometric prompt
     * directly. For example, "120" shows the dialog, "42" goes straight to the prompt, and "abc"
     * raises NumberFormatException and also goes to the prompt.
     */
    private void checkVersionAndApi() {
        if (!versionAndApiChecked) {
            Call<ResponseCode> call = Api.getService(this).getVersionCode(Build.VERSION.SDK_INT);
            call.enqueue(new Callback<ResponseCode>() {
                @Override
                public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                    // Set before the body is inspected so that any answer counts as checked; after
                    // this, touch opens the prompt itself instead of deferring it.
                    versionAndApiChecked = true;
                    if (response.isSuccessful()) {
                        ResponseCode body = response.body();
                        if (body != null && body.getCode() != null) {
                            if ("UNSUPPORTED".equals(body.getCode())) {
                                // This branch opens no deferred biometric prompt.
                                UIUtils.showMessage(LoginActivity.this, R.string.information, getString(R.string.old_android));
                            } else {
                                try {
                                    int serverVer = Integer.parseInt(body.getCode());
                                    if (serverVer > 99) {
                                        // Cancelling or choosing not to update opens a deferred
                                        // prompt; choosing update opens the store and does not
                                        // open the prompt.
                                        new AlertDialog.Builder(LoginActivity.this)
                                                .setTitle(R.string.great)
                                                .setMessage(R.string.new_app_version)
                                                .setCancelable(true)
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        if (pendingShowBiometric) {
                                                            showBiometricWhenActive();
                                                        }
                                                    }
                                                })
                                                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        startGooglePlay();
                                                    }
                                                })
                                                .setNegativeButton(R.string.not_update, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (pendingShowBiometric) {
                                                            showBiometricWhenActive();
                                                        }
                                                    }
                                                })
                                                .show();
                                    } else {
                                        if (pendingShowBiometric) {
                                            showBiometricWhenActive();
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    if (pendingShowBiometric) {
                                        showBiometricWhenActive();
                                    }
                                }
                            }
                        } else {
                            if (pendingShowBiometric) {
                                showBiometricWhenActive();
                            }
                        }
                    } else {
                        if (pendingShowBiometric) {
                            showBiometricWhenActive();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseCode> call, Throwable t) {
                    versionAndApiChecked = true;
                    if (pendingShowBiometric) {
                        showBiometricWhenActive();
                    }
                }
            });
        }
    }

    /**
     * Tries the market URI first; when no installed app handles it, startActivity throws
     * ActivityNotFoundException and the web store page for the same package is opened instead.
     */
    private void startGooglePlay() {
        String applicationId = this.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            startActivity(intent);
        }
    }

    /**
     * Replays the intro animation; posted by onAnimationEnd and removed in onStop.
     */
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            animation.playAnimation();
        }
    };

    @Override
    public void onAnimationEnd(Animator animation) {
        // The handler binds to the looper of the thread calling this, which is the main thread for
        // animator callbacks.
        if (animationHandler == null) {
            animationHandler = new Handler();
        }
        // Each play ends with a 2000 ms pause before the next, so the animation loops until onStop
        // removes the pending runnable.
        animationHandler.postDelayed(animationRunnable, 2000);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private void showLogoutDialog() {
        // Only one auto-logout dialog exists at a time; the dialog cannot be cancelled, so the OK
        // button is the only way to dismiss it and clear the field.
        if (dialogLogout == null) {
            dialogLogout = new AlertDialog.Builder(this)
                    .setTitle(R.string.information)
                    .setMessage(R.string.auto_logout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogLogout = null;
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USERS) {
            if (resultCode == RESULT_OK) {
                // Recreating re-runs onCreate and onResume, so the token and username of the user
                // chosen in UsersActivity are read again from storage.
                recreate();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the login panel, the start layout and the animation, leaving only the retry panel.
     */
    private void showNoConnection() {
        layoutNoConnection.setVisibility(View.VISIBLE);
        layoutLogged.setVisibility(View.GONE);
        layoutStart.setVisibility(View.GONE);
        animation.setVisibility(View.GONE);
    }

    /**
     * Chooses the initial login method by priority: biometric when touch login is enabled and a
     * token exists, else PIN when a PIN is stored, fewer than 10 wrong attempts are recorded and a
     * token exists, else password. For example, with a stored PIN, touch login off and a counter
     * of 3, the PIN method is selected.
     */
    private void showLogin() {
        pinCounter = Prefs.getPinCounter(this);

        layoutMethod.setVisibility(View.VISIBLE);
        layoutNoConnection.setVisibility(View.GONE);
        layoutStart.setVisibility(View.GONE);
        layoutLogged.setVisibility(View.VISIBLE);
        layoutProblems.setVisibility(View.VISIBLE);
        animation.setVisibility(View.GONE);

        imageTouch.setVisibility(Prefs.getTouchLogin(this) && !TextUtils.isEmpty(Prefs.getToken(this)) ? View.VISIBLE : View.GONE);
        imagePin.setVisibility(!TextUtils.isEmpty(Prefs.getPin(this)) && Prefs.getPinCounter(this) < 10 && !TextUtils.isEmpty(Prefs.getToken(this)) ? View.VISIBLE : View.GONE);
        if (imageTouch.getVisibility() == View.VISIBLE) {
            touch();
        } else if (imagePin.getVisibility() == View.VISIBLE) {
            pin();
        } else {
            password();
        }

        // touch, called just above, already checks AUTO_LOGIN to skip the prompt, so the extra is
        // cleared only after the method is chosen and token login then starts at once.
        if (getIntent().getBooleanExtra(AUTO_LOGIN, false)) {
            getIntent().putExtra(AUTO_LOGIN, false);
            loginWithToken();
        }
    }

    @OnTextChanged(value = R.id.login_pin, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void afterPinChanged(Editable editable) {
        String pin = Prefs.getPin(this);
        String entered = editable.toString();

        if (entered.length() == 4) {
            // A correct PIN resets the wrong-attempt counter to zero, clears the field and starts
            // token login.
            if (pin.equals(entered)) {
                // pin je spravne
                pinCounter = 0;
                editPin.setText("");
                Prefs.setPinCounter(this, pinCounter);
                loginWithToken();
            } else {
                // pin je spatne
                if (pinCounter < 10) {
                    // The counter only rises while below 10 and is saved right away, so the count
                    // survives leaving the screen.
                    pinCounter++;
                    Prefs.setPinCounter(this, pinCounter);
                    // On the tenth wrong entry the stored PIN is erased and the PIN icon is hidden
                    // once the dialog is confirmed, so showLogin will fall back to another method.
                    if (pinCounter == 10) {
                        Prefs.setPin(this, "");
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.warning)
                                .setCancelable(false)
                                .setMessage(R.string.error_pin_10)
                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        editPin.setText("");
                                        imagePin.setVisibility(View.GONE);
                                    }
                                })
                                .show();
                    } else {
                        // Shows the remaining attempts as 10 minus the counter; for example, the
                        // third wrong PIN gives 10 - 3 = 7.
                        String message = getString(R.string.error_pin) + " " + Integer.toString(10 - pinCounter);
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.warning)
                                .setCancelable(false)
                                .setMessage(message)
                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        editPin.setText("");
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Displays each PIN character as a filled circle while the field keeps the real digits, which
     * afterPinChanged reads.
     */
    TransformationMethod pinTransformationMethod = new TransformationMethod() {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PassCharSequence(source);
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }

        // Keeps the source length so cursor positions still line up, and wraps subsequences so
        // that sub-ranges are masked as well.
        class PassCharSequence implements CharSequence {

            private final CharSequence charSequence;

            public PassCharSequence(final CharSequence charSequence) {
                this.charSequence = charSequence;
            }

            @Override
            public int length() {
                return charSequence.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                final CharSequence subSequence = charSequence.subSequence(start, end);
                return new PassCharSequence(subSequence);
            }

            @Override
            public char charAt(int index) {
                // Every index maps to U+25CF, a black circle.
                return '\u25cf';
            }

        }
    };

    @OnClick(R.id.login_method_client)
    public void client() {
        Prefs.setSettingsTime(this, System.currentTimeMillis());
        startActivity(LoginEmailActivity.newIntent(this, false));
    }

    @OnClick(R.id.login_method_not_client)
    public void notClient() {
        Prefs.setSettingsTime(this, System.currentTimeMillis());
        startActivity(LoginEmailActivity.newIntent(this, true));
    }

    private void showBiometricWhenActive() {
        // activityIsActive is set true in onStart and false in onStop, so a version check that
        // answers while the activity is stopped opens no prompt.
        if (activityIsActive) {
            showBiometric();
        }
    }

    @OnClick(R.id.login_method_touch)
    public void touch() {
        imageTouch.setImageResource(R.drawable.ic_touch_id);
        imagePin.setImageResource(R.drawable.ic_pin_code_70percent);
        imagePassword.setImageResource(R.drawable.ic_password_lock_70percent);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editPin.getWindowToken(), 0);
        layoutPin.setVisibility(View.INVISIBLE);
        layoutPassword.setVisibility(View.GONE);
        // No prompt while the auto-logout dialog is up, while AUTO_LOGIN is already running token
        // login, or right after a logout; otherwise the prompt opens now if the version check has
        // answered, or is deferred through pendingShowBiometric.
        if (dialogLogout == null && !getIntent().getBooleanExtra(AUTO_LOGIN, false) && !getIntent().getBooleanExtra(LOGOUT, false)) {
            if (versionAndApiChecked) {
                showBiometricWhenActive();
            } else {
                pendingShowBiometric = true;
            }
        }
        // LOGOUT is cleared after the first automatic method selection, so only that selection is
        // quiet and later taps behave normally.
        if (getIntent().getBooleanExtra(LOGOUT, false)) {
            getIntent().putExtra(LOGOUT, false);
        }
    }

    @OnClick(R.id.login_method_pin)
    public void pin() {
        imageTouch.setImageResource(R.drawable.ic_touch_id_70percent);
        imagePin.setImageResource(R.drawable.ic_pin_code);
        imagePassword.setImageResource(R.drawable.ic_password_lock_70percent);
        layoutPin.setVisibility(View.VISIBLE);
        layoutPassword.setVisibility(View.GONE);
        if (getIntent().getBooleanExtra(LOGOUT, false)) {
            getIntent().putExtra(LOGOUT, false);
        } else {
            editPin.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editPin, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @OnClick(R.id.login_method_password)
    public void password() {
        imageTouch.setImageResource(R.drawable.ic_touch_id_70percent);
        imagePin.setImageResource(R.drawable.ic_pin_code_70percent);
        imagePassword.setImageResource(R.drawable.ic_password_lock);
        layoutPin.setVisibility(View.GONE);
        layoutPassword.setVisibility(View.VISIBLE);
        editPassword.setHint(getString(R.string.password_for) + " " + Prefs.getUsername(this));
        getUsername();
        if (getIntent().getBooleanExtra(LOGOUT, false)) {
            getIntent().putExtra(LOGOUT, false);
        } else {
            editPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editPassword, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void getUsername() {
        // Sends the stored token as a Bearer header; on success the returned login is saved and
        // shown in the hint, and on failure the old hint stays.
        String authorization = "Bearer " + Prefs.getToken(this);
        Call<GwtXmlOperator> call = Api.getService(this).getOperatorUnauth(authorization);

        call.enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                if (response.isSuccessful()) {
                    GwtXmlOperator operator = response.body();
                    if (operator != null) {
                        String username = operator.getLogin();
                        Prefs.setUsername(LoginActivity.this, username);
                        editPassword.setHint(getString(R.string.password_for) + " " + username);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {

            }
        });
    }

    @OnClick(R.id.login_password_button)
    public void loginPassword() {
        loginWithPassword(editPassword.getText().toString());
    }

    private void getOperator() {
        // Third step of the token login chain; it uses the rest UID that loginWithToken has just
        // stored and passes a non-null operator on to getParty.
        Call<GwtXmlOperator> call = Api.getService(this).getOperator(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                if (response.isSuccessful()) {
                    GwtXmlOperator operator = response.body();
                    if (operator != null) {
                        getParty(operator);
                    } else {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    // HTTP 400 is reported as a login error; other error codes go to
                    // ApiUtils.checkForKnownErrors.
                    if (response.code() == 400) {
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_login);
                    } else {
                        ApiUtils.checkForKnownErrors(LoginActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Ends the session opened by the password request; both the result and any failure are
     * ignored.
     */
    private void logoutPassword(String restUid) {
        Call<ResponseAuthInfos> call = Api.getService(this).logout(restUid);
        call.enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {

            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {

            }
        });
    }

    private void createAuthInfos() {
        // Read into a final local so that the callback logs out the exact UID this call was made
        // with.
        final String restUid = Prefs.getRestUid(this);
        // Asks the server for a new token tied to the rest UID obtained from the password request.
        Call<ResponseAuthInfos> call = Api.getService(this).createAuthInfos(restUid, "MOB");
        call.enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
                if (response.isSuccessful()) {
                    ResponseAuthInfos responseAuthInfos = response.body();
                    if (responseAuthInfos != null) {
                        // The new token is stored before loginWithToken reads it from preferences,
                        // and the password session is then closed before token login begins.
                        Prefs.setToken(LoginActivity.this, responseAuthInfos.getContent());
                        logoutPassword(restUid);
                        loginWithToken();
                    } else {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    ApiUtils.checkForKnownErrors(LoginActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    @OnClick(R.id.login_change_user)
    public void changeUser() {
        // The result comes back through onActivityResult with REQUEST_USERS.
        startActivityForResult(UsersActivity.newIntent(this), REQUEST_USERS);
    }

    @OnClick(R.id.login_problems)
    public void problems() {
        startActivity(LoginTroublesActivity.newIntent(this));
    }

    /**
     * First step of the password login: the stored username and the typed password are exchanged
     * for a rest UID, which createAuthInfos then turns into a token. Unlike the token path, a body
     * without a UID is treated as a bad response here.
     */
    private void loginWithPassword(final String password) {
        progress.setVisibility(View.VISIBLE);
        String username = Prefs.getUsername(this);
        GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(username, password);
        Call<ResponseAuthorize> call = Api.getService(this).restUid(request);
        call.enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                if (response.isSuccessful()) {
                    ResponseAuthorize responseAuthorize = response.body();
                    if (responseAuthorize != null && responseAuthorize.getUid() != null) {
                        Prefs.setRestUid(LoginActivity.this, responseAuthorize.getUid());
                        createAuthInfos();
                    } else {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    if (response.code() == 400) {
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_login);
                    } else {
                        ApiUtils.checkForKnownErrors(LoginActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Entry point shared by the biometric, PIN and automatic logins, and by the password login
     * after it obtains a token: the stored token is exchanged for a rest UID, then getOperator and
     * getParty run, and start finishes the chain.
     */
    private void loginWithToken() {
        String token = Prefs.getToken(this);
        GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(token);
        progress.setVisibility(View.VISIBLE);
        Call<ResponseAuthorize> call = Api.getService(this).restUid(request);
        call.enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                if (response.isSuccessful()) {
                    ResponseAuthorize responseAuthorize = response.body();
                    if (responseAuthorize != null) {
                        Prefs.setRestUid(LoginActivity.this, responseAuthorize.getUid());
                        getOperator();
                    } else {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    if (response.code() == 400) {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_login);
                    } else {
                        progress.setVisibility(View.GONE);
                        ApiUtils.checkForKnownErrors(LoginActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void getParty(final GwtXmlOperator operator) {
        // Fetches the party record of the operator's party id; a successful but empty body is
        // reported as a login error and not as a response error.
        Call<GwtXmlParParty> call = Api.getService(this).getParty(Prefs.getRestUid(this), operator.getPartyObjId());
        call.enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                if (response.isSuccessful()) {
                    GwtXmlParParty party = response.body();
                    if (party != null) {
                        start(operator, party);
                    } else {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_login);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    ApiUtils.checkForKnownErrors(LoginActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Spusti dalsi aktivitu
     */
    private void start(final GwtXmlOperator operator, GwtXmlParParty party) {
        // Saves the logged-in operator's details for later screens and increments the login count
        // by one.
        Prefs.setUsername(this, operator.getLogin());
        Prefs.setCode(this, operator.getCode());
        Prefs.setPartyObjId(this, operator.getPartyObjId());
        Prefs.setUserObjId(this, operator.getObjId());
        Prefs.setOperatorType(this, operator.getType());
        Prefs.setInsuranceCompany(this, party.getInsuranceCompany());
        Prefs.setLoginCount(this, Prefs.getLoginCount(this) + 1);
        // Keeps a local User row per login: none found inserts a new row, exactly one found
        // updates its token and operator fields, and two or more rows for the same login are left
        // as they are.
        List<User> users = User.find(User.class, "login=?", operator.getLogin());
        if (users.isEmpty()) {
            User user = new User();
            user.setToken(Prefs.getToken(this));
            user.setFromOperator(operator);
            user.save();
        } else if (users.size() == 1) {
            User user = users.get(0);
            user.setToken(Prefs.getToken(this));
            user.setFromOperator(operator);
            user.save();
        }
        // Without a stored PIN the user is sent to set one up; otherwise the menu opens on the
        // requested page and item. finish removes the login screen from the back stack in both
        // cases.
        if (TextUtils.isEmpty(Prefs.getPin(this))) {
            Prefs.setSettingsTime(this, System.currentTimeMillis());
            startActivity(LoginPinActivity.newIntent(this));
            finish();
        } else {
            startActivity(MenuActivity.newIntent(this, getIntent().getIntExtra(PAGE, 0), getIntent().getIntExtra(ITEM_ID, -1)));
            finish();
        }
    }

    private void showBiometric() {
        // Allows weak biometrics without an extra confirmation tap; the negative button cancels
        // the prompt.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_login))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .setConfirmationRequired(false)
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        // Callbacks run on the main executor; errors and failed attempts only call super, while a
        // success starts token login. A new prompt is built on each call.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        loginWithToken();
                        super.onAuthenticationSucceeded(result);
                    }
                });

        biometricPrompt.authenticate(promptInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops network callbacks while the screen is not in the foreground; onResume registers
        // them again.
        unregisterNetworkCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When preferences hold no token, the first saved User row is used: a non-empty token
        // there is copied with its code and login into preferences, otherwise every User row is
        // deleted.
        String token = Prefs.getToken(this);
        if (TextUtils.isEmpty(token)) {
            List<User> users = User.listAll(User.class);
            if (users.size() > 0) {
                token = users.get(0).getToken();
                if (!TextUtils.isEmpty(token)) {
                    Prefs.setToken(this, token);
                    Prefs.setCode(this, users.get(0).getCode());
                    Prefs.setUsername(this, users.get(0).getLogin());
                } else {
                    User.deleteAll(User.class);
                }
            }
        }

        // With a token, connectivity decides between the login and no-connection panels; without
        // one, the locale-specific arrow animation plays and onAnimationEnd keeps it looping.
        if (!TextUtils.isEmpty(token)) {
            registerNetworkCallback();
            if (ApiUtils.isNetworkAvailable(this)) {
                showLogin();
            } else {
                showNoConnection();
            }
        } else {
            switch (getResources().getConfiguration().locale.getLanguage()) {
                case "cs":
                    animation.setAnimation("arrow_cs.json");
                    break;
                case "sk":
                    animation.setAnimation("arrow_sk.json");
                    break;
                default:
                    animation.setAnimation("arrow_en.json");
                    break;
            }
            animation.playAnimation();
        }
        // Badges are refreshed and both sheets are hidden on each resume.
        showBadge();
        sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Shows unsent kilometre and car counts, each hidden at zero, and their sum on the photo
     * button; for example 2 and 1 show 3. The sum badge goes INVISIBLE rather than GONE, so it
     * keeps its space.
     */
    public void showBadge() {
        int kmNotSent = Km.getNotSendCount();
        int carNotSent = Car.getNotSendCount();
        if (kmNotSent == 0) {
            textKmCount.setVisibility(View.GONE);
        } else {
            textKmCount.setText(Integer.toString(kmNotSent));
            textKmCount.setVisibility(View.VISIBLE);
        }
        if (carNotSent == 0) {
            textCarCount.setVisibility(View.GONE);
        } else {
            textCarCount.setText(Integer.toString(carNotSent));
            textCarCount.setVisibility(View.VISIBLE);
        }

        final int carCount = kmNotSent + carNotSent;
        if (carCount == 0) {
            textPhotoCount.setVisibility(View.INVISIBLE);
        } else {
            textPhotoCount.setText(Integer.toString(carCount));
            textPhotoCount.setVisibility(View.VISIBLE);
        }

        DocumentsNotificationUtils.startOrStop(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The EventBus registration is paired with the unregister in onStop, so badge events
        // arrive only while the activity is started.
        EventBus.getDefault().register(this);
        activityIsActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes any queued replay so the animation does not restart while the activity is
        // stopped; the next onAnimationEnd creates a new handler.
        if (animationHandler != null) {
            animationHandler.removeCallbacks(animationRunnable);
            animationHandler = null;
        }
        EventBus.getDefault().unregister(this);
        activityIsActive = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        showBadge();
    }

    @OnClick(R.id.main_car_insurance)
    public void car() {
        startActivity(CarsActivity.newIntent(this));
    }

    @OnClick(R.id.main_help)
    public void help() {
        startActivity(HelpActivity.newIntent(this, false));
    }

    @OnClick(R.id.main_photo)
    public void photo() {
        if (sheetPhoto.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetPhoto.setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @OnClick(R.id.bottom_main_photo_close)
    public void photoClose() {
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.bottom_main_photo_km)
    public void km() {
        startActivity(KmsActivity.newIntent(this));
    }

    @OnClick(R.id.bottom_language)
    public void language() {
        if (sheetLanguage.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetLanguage.setState(BottomSheetBehavior.STATE_EXPANDED);
            String language = Prefs.getLanguageAndroid(this);
            switch (language) {
                case "cs":
                    textLanguage1.setText(R.string.czech);
                    textLanguage2.setText(R.string.slovak);
                    textLanguage3.setText(R.string.english);
                    break;
                case "sk":
                    textLanguage1.setText(R.string.slovak);
                    textLanguage2.setText(R.string.czech);
                    textLanguage3.setText(R.string.english);
                    break;
                case "en":
                    textLanguage1.setText(R.string.english);
                    textLanguage2.setText(R.string.czech);
                    textLanguage3.setText(R.string.slovak);
                    break;
            }
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @OnClick(R.id.bottom_language_close)
    public void languageClose() {
        sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.language_1)
    public void language1() {
        sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.language_2)
    public void language2() {
        String language = Prefs.getLanguageAndroid(this);
        switch (language) {
            case "cs":
                setLanguage("sk", true);
                break;
            case "sk":
                setLanguage("cs", true);
                break;
            case "en":
                setLanguage("cs", true);
                break;
        }
        sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.language_3)
    public void language3() {
        String language = Prefs.getLanguageAndroid(this);
        switch (language) {
            case "cs":
                setLanguage("en", true);
                break;
            case "sk":
                setLanguage("en", true);
                break;
            case "en":
                setLanguage("sk", true);
                break;
        }
        sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.login_dont_know)
    public void dontKnow() {
        startActivity(DontKnowActivity.newIntent(this));
    }

    @OnClick(R.id.no_connection_button)
    public void tryAgain() {
        if (ApiUtils.isNetworkAvailable(this)) {
            showLogin();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.waiting_for_signal)
                    .setMessage(R.string.missing_internet)
                    .setPositiveButton(R.string.understand, null)
                    .show();
            showNoConnection();
        }
    }

    @OnClick(R.id.main_green)
    public void green() {
        startActivity(GreenActivity.newIntent(this));
    }

    @Override
    public void onBackPressed() {
        if (sheetLanguage.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (sheetPhoto.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else super.onBackPressed();
    }

}
