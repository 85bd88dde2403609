/*
 * Lets the signed-in user change their password by checking three password fields locally and then
 * verifying only the old password with the server. Each field is validated when it loses focus,
 * and validated again while its tag is "E" as the user types. The per-field error text and
 * underline are updated through UIUtils.onFocusLost. The change button runs all checks in field
 * order and calls authorize only if they all pass. On a successful response the activity finishes
 * with RESULT_OK and returns both passwords as extras under OLD_PASSWORD and NEW_PASSWORD.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends LoginBaseActivity {

    /**
     * Extra keys for the result Intent built in authorize's success branch; whoever reads the
     * result must use these same keys.
     */
    public static final String OLD_PASSWORD = "old_password";
    public static final String NEW_PASSWORD = "new_password";

    @BindView(R.id.change_password_old)
    TextInputEditText editPasswordOld;
    @BindView(R.id.change_password_old_error)
    TextView textPasswordOldError;
    @BindView(R.id.change_password_old_line)
    View linePasswordOld;

    @BindView(R.id.change_password_new1)
    TextInputEditText editPasswordNew1;
    @BindView(R.id.change_password_new1_error)
    TextView textPasswordNew1Error;
    @BindView(R.id.change_password_new1_line)
    View linePasswordNew1;

    @BindView(R.id.change_password_new2)
    TextInputEditText editPasswordNew2;
    @BindView(R.id.change_password_new2_error)
    TextView textPasswordNew2Error;
    @BindView(R.id.change_password_new2_line)
    View linePasswordNew2;

    @BindView(R.id.change_password_user)
    TextView textUser;

    /**
     * Overlay that is made visible when the authorization request starts and hidden in both
     * callbacks.
     */
    @BindView(R.id.progress)
    RelativeLayout progress;



    /**
     * Carries no extras, because the username is read from Prefs both in onCreate and in
     * authorize.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // bind must follow setContentView because the views are looked up in the inflated layout;
        // every @BindView field is null until this call.
        ButterKnife.bind(this);

        textUser.setText(Prefs.getUsername(this));

        // use sans-serif-light for the password fields
        Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
        // The typeface is set after the input type on each field, because setting a password input
        // type on a TextView switches it to a monospace face, which would override an earlier
        // setTypeface.
        editPasswordNew1.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editPasswordNew1.setTypeface(tf);
        editPasswordNew2.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editPasswordNew2.setTypeface(tf);
        editPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editPasswordOld.setTypeface(tf);
    }

    @OnTextChanged(R.id.change_password_old)
    void passwordOldChanged(CharSequence s, int start, int before, int count) {
        // Revalidates on each keystroke only while the tag is "E"; with any other tag, the field
        // is checked only when it loses focus.
        if("E".equals(editPasswordOld.getTag())) passwordOldFocus(false);
    }
    @OnTextChanged(R.id.change_password_new1)
    void passwordNew1Changed(CharSequence s, int start, int before, int count) {
        if("E".equals(editPasswordNew1.getTag())) passwordNew1Focus(false);
    }
    @OnTextChanged(R.id.change_password_new2)
    void passwordNew2Changed(CharSequence s, int start, int before, int count) {
        if("E".equals(editPasswordNew2.getTag())) passwordNew2Focus(false);
    }

    @OnFocusChange(R.id.change_password_old)
    void passwordOldFocus(boolean hasFocus) {
        // Only losing focus triggers validation, so focusing a field leaves its current error
        // display as it is.
        if(!hasFocus) {
            UIUtils.onFocusLost(editPasswordOld, textPasswordOldError, linePasswordOld, isPasswordOldOk());
        }
    }
    @OnFocusChange(R.id.change_password_new1)
    void passwordNew1Focus(boolean hasFocus) {
        if(!hasFocus) {
            UIUtils.onFocusLost(editPasswordNew1, textPasswordNew1Error, linePasswordNew1, isPasswordNew1Ok());
        }
    }
    @OnFocusChange(R.id.change_password_new2)
    void passwordNew2Focus(boolean hasFocus) {
        if(!hasFocus) {
            UIUtils.onFocusLost(editPasswordNew2, textPasswordNew2Error, linePasswordNew2, isPasswordNew2Ok());
        }
    }

    /**
     * Accepts 8 to 99 characters containing at least one lowercase ASCII letter, one uppercase
     * letter and one digit; for example "Secret12" passes and "secret12" fails the uppercase
     * lookahead.
     */
    boolean isPasswordOldOk() {
        String password = editPasswordOld.getText().toString();
        Pattern p = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$");
        return password.length() >= 8 && password.length() <= 99 && p.matcher(password).matches();
    }

    /**
     * Uses the same format rule as the old password and also rejects a value exactly equal to the
     * stored username (case-sensitive). Unlike the other two checks, it writes the failing rule's
     * message into textPasswordNew1Error, and a format failure takes precedence over the username
     * match.
     */
    boolean isPasswordNew1Ok() {
        String password = editPasswordNew1.getText().toString();
        String username= Prefs.getUsername(this);
        Pattern p = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$");
        boolean valid = password.length() >= 8 && password.length() <= 99 && p.matcher(password).matches();
        boolean passAndUserSame = password.equals(username);
        if(!valid) {
            textPasswordNew1Error.setText(R.string.error_password_format);
        } else if(passAndUserSame) {
            textPasswordNew1Error.setText(R.string.error_username_password_same);
        }
        return valid && !passAndUserSame;
    }

    /**
     * Only compares the field with the first new password; the format is not rechecked here,
     * because change() runs isPasswordNew1Ok before this.
     */
    boolean isPasswordNew2Ok() {
        String password1 = editPasswordNew1.getText().toString();
        String password2 = editPasswordNew2.getText().toString();
        return password1.equals(password2);
    }


    /**
     * Checks stop at the first failing field, which gets focus, a refreshed error display and a
     * dialog showing its error text. The old-equals-new check runs only after all fields are
     * valid: "Secret12" entered in all three fields passes every field check and is then rejected
     * as unchanged.
     */
    @OnClick(R.id.change_password_change)
    void change() {

        String passwordOld = editPasswordOld.getText().toString();
        String passwordNew = editPasswordNew1.getText().toString();

        if(!isPasswordOldOk()) {
            editPasswordOld.requestFocus();
            passwordOldFocus(false);
            UIUtils.showError(this, R.string.error, textPasswordOldError.getText().toString());
        } else if(!isPasswordNew1Ok()) {
            editPasswordNew1.requestFocus();
            passwordNew1Focus(false);
            UIUtils.showError(this, R.string.error, textPasswordNew1Error.getText().toString());
        } else if(!isPasswordNew2Ok()) {
            editPasswordNew2.requestFocus();
            passwordNew2Focus(false);
            UIUtils.showError(this, R.string.error, textPasswordNew2Error.getText().toString());
        } else if(passwordOld.equals(passwordNew)) {
            UIUtils.showError(this, R.string.error, R.string.error_same_items);
        } else {
            // This is the only path that contacts the server.
            authorize(passwordOld, passwordNew);
        }
    }

    /**
     * Sends the stored username with the old password to restUid; the new password is not sent and
     * only travels back in the result Intent.
     */
    private void authorize(final String oldPassword, final String newPassword) {
        progress.setVisibility(View.VISIBLE);

        String user = Prefs.getUsername(this);
        GwtXmlRestUidRequest authorizeRequest = new GwtXmlRestUidRequest(user, oldPassword);
        Call<ResponseAuthorize> authorizeCall = Api.getService(this).restUid(authorizeRequest);
        authorizeCall.enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                // The progress overlay is hidden before branching, so it disappears whatever the
                // outcome.
                progress.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    Intent data = new Intent();
                    data.putExtra(OLD_PASSWORD, oldPassword);
                    data.putExtra(NEW_PASSWORD, newPassword);
                    ChangePasswordActivity.this.setResult(RESULT_OK, data);
                    ChangePasswordActivity.this.finish();
                } else {
                    // HTTP 400 is treated as a wrong old password, so focus returns to that field;
                    // any other error code is handled by ApiUtils.checkForKnownErrors.
                    if(response.code() == 400) {
                        UIUtils.showError(ChangePasswordActivity.this, R.string.error, R.string.error_invalid_password);
                        editPasswordOld.requestFocus();
                        passwordOldFocus(false);
                    } else {
                        ApiUtils.checkForKnownErrors(ChangePasswordActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                // Reached when no HTTP response was obtained, for example on a network error,
                // rather than on an error status code.
                progress.setVisibility(View.GONE);
                UIUtils.showError(ChangePasswordActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

}
