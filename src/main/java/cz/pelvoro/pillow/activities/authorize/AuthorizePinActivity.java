/*
 * Asks the user to confirm identity by a stored four-character PIN, by the account password
 * checked on the server, or by a device biometric, and returns RESULT_OK with a boolean PIN_OK
 * extra. onCreate picks the starting method. The text watcher, the continue button and the
 * biometric callback all lead into authorizeContinue, which checks the PIN locally or sends the
 * password and decides whether to finish. Wrong PIN entries are counted in Prefs across launches;
 * the tenth clears the stored PIN and hides PIN entry. The close menu item returns RESULT_CANCELED
 * instead.
 */
package cz.pelvoro.pillow.activities.authorize;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthorizePinActivity extends LoginBaseActivity {

    private static final String PASSWORD_BY_DEFAULT = "password_by_default";
    public static final String PIN_OK = "pin_ok";
    @BindView(R.id.authorize_pin_title)
    TextView textTitle;
    @BindView(R.id.authorize_pin)
    EditText editPin;
    @BindView(R.id.authorize_pin_continue)
    ImageView buttonContinue;
    @BindView(R.id.authorize_pin_10)
    TextView text10;
    @BindView(R.id.authorize_password_layout)
    LinearLayout layoutPassword;
    @BindView(R.id.authorize_password)
    TextInputEditText editPassword;
    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.authorize_pin_method_password)
    ImageView imagePassword;
    @BindView(R.id.authorize_pin_method_pin)
    ImageView imagePin;
    @BindView(R.id.authorize_pin_method_touch)
    ImageView imageTouch;
    private boolean canStartHandler = false;
    private Handler handler;
    /**
     * Becomes true on a matching PIN or on biometric success; once it is true, authorizeContinue
     * skips every check and finishes.
     */
    private boolean pinOk = false;
    /**
     * Local copy of the wrong-PIN count read from Prefs in onCreate; it is incremented on each
     * miss and written back.
     */
    private int pinCounter;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {

            }
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, AuthorizePinActivity.class);
    }

    /**
     * With passwordByDefault true, onCreate opens on the password form even when a PIN is stored.
     */
    public static Intent newIntent(Context context, boolean passwordByDefault) {
        Intent intent = new Intent(context, AuthorizePinActivity.class);
        intent.putExtra(PASSWORD_BY_DEFAULT, passwordByDefault);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_pin);
        ButterKnife.bind(this);

        // Loaded before any entry so the count carries across launches; for example, a stored
        // count of 7 leaves three tries.
        this.pinCounter = Prefs.getPinCounter(this);

        editPassword.setHint(Prefs.getUsername(this));

        editPin.addTextChangedListener(pinWatcher);

        // Without a stored PIN there is nothing to compare against, so password entry is shown
        // instead.
        if (getIntent().getBooleanExtra(PASSWORD_BY_DEFAULT, false) || TextUtils.isEmpty(Prefs.getPin(this))) {
            password();
        }

        // The biometric prompt opens straight away only when the device supports it and touch
        // login is enabled; otherwise its method icon is hidden so it cannot be chosen.
        if (UIUtils.isBiometricAvailable(this) && Prefs.getTouchLogin(this)) {
            touchId();
        } else {
            imageTouch.setVisibility(View.GONE);
        }
    }

    private void startHandler(boolean runNow) {
        if (!canStartHandler) {
            return;
        }
        stopHandler();
        handler = new Handler();
        handler.postDelayed(runnable, runNow ? 1000 : 15000);
    }

    private void stopHandler() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startHandler(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopHandler();
    }

    private TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reaching exactly four characters submits automatically; clearing the field with
            // setText("") gives length 0 and does not submit again.
            int length = s.length();
            if (length == 4) {
                authorizeContinue();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Decides the outcome from whichever entry is visible. A four-character PIN is compared with
     * the stored one; a non-empty password is sent to restUid and the outcome waits for its
     * callback. If neither applies, for example continue pressed with two PIN characters typed,
     * finish stays true and the screen closes with RESULT_OK and PIN_OK false, so callers must
     * read PIN_OK rather than rely on the result code.
     */
    @OnClick(R.id.authorize_pin_continue)
    public void authorizeContinue() {
        Intent data = new Intent();
        boolean finish = true;
        if (!pinOk) {
            if (editPin.getVisibility() == View.VISIBLE && editPin.getText().toString().length() == 4) {
                pinOk = editPin.getText().toString().equals(Prefs.getPin(this));
                if (pinOk) {
                    // A correct PIN resets the stored miss count, so the next launch starts again
                    // with ten tries.
                    Prefs.setPinCounter(this, 0);
                } else {
                    pinCounter++;
                    // Worked case: after nine misses the counter reaches 10 here. The stored PIN
                    // and counter are cleared and PIN entry is hidden, so only the password or a
                    // biometric can confirm from now on, and pin() shows the same lockout text
                    // because the stored PIN is empty.
                    if (pinCounter == 10) {
                        Prefs.setPin(this, "");
                        Prefs.setPinCounter(this, 0);
                        text10.setVisibility(View.VISIBLE);
                        textTitle.setText(R.string.error_pin_title);
                        editPin.setText("");
                        editPin.setVisibility(View.GONE);
                    } else {
                        Prefs.setPinCounter(this, pinCounter);
                        // Remaining tries shown to the user; with pinCounter 3, the message ends
                        // in 7.
                        String message = getString(R.string.error_pin) + " " + Integer.toString(10 - pinCounter);
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.warning)
                                .setCancelable(false)
                                .setMessage(message)
                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing the field lets the user type four new
                                        // characters, which triggers the watcher again.
                                        editPin.setText("");
                                    }
                                })
                                .show();
                    }
                    // Keeps the screen open after any miss, including the lockout case.
                    finish = false;
                }
            } else if (editPassword.getVisibility() == View.VISIBLE && editPassword.getText().toString().length() > 0) {
                progress.setVisibility(View.VISIBLE);
                String username = Prefs.getUsername(this);
                String password = editPassword.getText().toString();
                GwtXmlRestUidRequest params = new GwtXmlRestUidRequest(username, password);
                // The reply arrives later on its callback, so this branch leaves finish false and
                // the screen open. Only a successful reply sets PIN_OK true and closes the screen;
                // HTTP 400 is shown as a wrong password, and other errors go to
                // ApiUtils.checkForKnownErrors.
                Api.getService(this).restUid(params).enqueue(new Callback<ResponseAuthorize>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseAuthorize> call, @NonNull Response<ResponseAuthorize> response) {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            data.putExtra(PIN_OK, true);
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (response.code() == 400) {
                            UIUtils.showError(AuthorizePinActivity.this, R.string.error, R.string.error_password);
                        }  else {
                            ApiUtils.checkForKnownErrors(AuthorizePinActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseAuthorize> call, @NonNull Throwable t) {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(AuthorizePinActivity.this, R.string.error, R.string.error_request);
                    }
                });
                finish = false;
            }
        }
        // pinOk covers both a PIN that just matched and a biometric success that set it before
        // calling in.
        if (pinOk || finish) {
            data.putExtra(PIN_OK, pinOk);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @OnClick(R.id.authorize_pin_method_touch)
    public void touchId() {
        showBiometric();
    }

    /**
     * Switches the form to password entry and hides the PIN field and the lockout notice, so
     * authorizeContinue takes its password branch because only that field is visible.
     */
    @OnClick(R.id.authorize_pin_method_password)
    public void password() {
        textTitle.setText(R.string.enter_password);
        text10.setVisibility(View.GONE);
        layoutPassword.setVisibility(View.VISIBLE);
        editPin.setVisibility(View.GONE);
        editPassword.requestFocus();
    }

    /**
     * Switches back to PIN entry, unless no PIN is stored; in that case only the lockout notice
     * and its title are shown.
     */
    @OnClick(R.id.authorize_pin_method_pin)
    public void pin() {
        layoutPassword.setVisibility(View.GONE);
        if (TextUtils.isEmpty(Prefs.getPin(this))) {
            text10.setVisibility(View.VISIBLE);
            textTitle.setText(R.string.error_pin_title);
            editPin.setVisibility(View.GONE);
        } else {
            textTitle.setText(R.string.enter_pin);
            editPin.setVisibility(View.VISIBLE);
            editPin.requestFocus();
        }
    }

    /**
     * Builds a prompt that accepts strong or weak biometrics without an extra confirmation tap,
     * with a cancel button as the negative action. Callbacks run on the main executor, so a
     * success can update views and call authorizeContinue directly.
     */
    private void showBiometric() {

        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_login))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG |
                        BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .setConfirmationRequired(false)
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        CancellationSignal cancelationSignal = new CancellationSignal();

        cancelationSignal.setOnCancelListener(this::touchCancel);

        BiometricPrompt prompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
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
                super.onAuthenticationSucceeded(result);
                // Setting pinOk first makes authorizeContinue skip the PIN and password checks and
                // finish with PIN_OK true.
                pinOk = true;
                authorizeContinue();
            }
        });

        prompt.authenticate(info);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing from the menu reports RESULT_CANCELED, whereas authorizeContinue only ever sets
        // RESULT_OK.
        if (item.getItemId() == R.id.menu_close) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void touchCancel() {

    }
}
