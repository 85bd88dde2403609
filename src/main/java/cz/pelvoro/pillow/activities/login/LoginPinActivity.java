package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

/**
 * Sets the first four-digit PIN after a login on a device without one. The PIN is entered twice,
 * stored with Prefs.setPin (LoginActivity compares it with the typed PIN), and the app continues to
 * the menu with the session the login left in Prefs.
 */
public class LoginPinActivity extends LoginBaseActivity {

    @BindView(R.id.login_pin_pin1)
    EditText editPin1;
    @BindView(R.id.login_pin_pin1_error)
    TextView textPin1Error;
    @BindView(R.id.login_pin_pin2)
    EditText editPin2;
    @BindView(R.id.login_pin_pin2_error)
    TextView textPin2Error;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginPinActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pin);
        ButterKnife.bind(this);

        UIUtils.statusActionNavigationSoftColor(this);
    }

    @OnFocusChange(R.id.login_pin_pin1)
    void pin1Focus(boolean focused) {
        if (!focused) {
            UIUtils.onSoftFocusLost(editPin1, textPin1Error, isPin1Ok());
        }
    }

    @OnTextChanged(R.id.login_pin_pin1)
    void pin1Changed(CharSequence s, int start, int before, int count) {
        // The fourth digit moves on to the confirmation field.
        if (s.length() == 4) {
            editPin2.requestFocus();
        }
        if ("E".equals(editPin1.getTag())) {
            pin1Focus(false);
        }
    }

    @OnFocusChange(R.id.login_pin_pin2)
    void pin2Focus(boolean focused) {
        if (!focused) {
            UIUtils.onSoftFocusLost(editPin2, textPin2Error, isPin2Ok());
        }
    }

    @OnTextChanged(R.id.login_pin_pin2)
    void pin2Changed(CharSequence s, int start, int before, int count) {
        if ("E".equals(editPin2.getTag())) {
            pin2Focus(false);
        }
    }

    /**
     * Exactly four digits, as LoginActivity checks the PIN once four characters are typed.
     */
    private boolean isPin1Ok() {
        return editPin1.getText().toString().matches("\\d{4}");
    }

    private boolean isPin2Ok() {
        return editPin1.getText().toString().equals(editPin2.getText().toString());
    }

    @OnClick(R.id.login_pin_continue)
    void cont() {
        if (!isPin1Ok()) {
            editPin1.requestFocus();
            pin1Focus(false);
        } else if (!isPin2Ok()) {
            editPin2.requestFocus();
            pin2Focus(false);
        } else {
            // A new PIN starts with no failed attempts.
            Prefs.setPin(this, editPin1.getText().toString());
            Prefs.setPinCounter(this, 0);

            startActivity(MenuActivity.newIntent(this, 0));
            finish();
        }
    }
}
