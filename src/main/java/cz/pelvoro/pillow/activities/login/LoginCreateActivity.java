/*
 * Checks the three fields on the device, then runs a strict chain of requests in which each
 * success starts the next call: name check, account creation, password session, device token,
 * token session, operator and party. The progress overlay is shown once at the start of the chain
 * and stays up until a failure branch or the party answer hides it. When a field loses focus, its
 * check result goes to UIUtils.onSoftFocusLost together with the field and its error view. The
 * operator read from the intent gets the login and password just before creation. At the end the
 * session is stored in Prefs and in a saved local User, and the next screen replaces the whole
 * task.
 */
package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.login.GwtXmlCreateOperator;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthInfos;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last registration step: the user picks a login name and a password for the operator verified in
 * CheckEmailActivity. The name is checked with isLoginValid, the account is made with create, and
 * the new credentials then log in as in LoginPassActivity: restUid, createAuthInfos, restUid with
 * the token, getOperator, getParty and start.
 */
public class LoginCreateActivity extends LoginBaseActivity {
    /**
     * Extra key under which the operator travels as Gson JSON.
     */
    private static final String OPERATOR = "operator";

    @BindView(R.id.login_create_username)
    EditText editUsername;
    @BindView(R.id.login_create_username_error)
    TextView textUsernameError;
    @BindView(R.id.login_create_password1)
    TextInputEditText editPassword1;
    @BindView(R.id.login_create_password1_error)
    TextView textPassword1Error;
    @BindView(R.id.login_create_password2)
    TextInputEditText editPassword2;
    @BindView(R.id.login_create_password2_error)
    TextView textPassword2Error;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Deserialized from the intent in onCreate; createOperator writes the chosen login and
     * password into it before it is sent.
     */
    private GwtXmlCreateOperator newOperator;

    /**
     * The operator, with its verified codes, travels as Gson JSON.
     */
    public static Intent newIntent(Context context, GwtXmlCreateOperator operator) {
        Intent intent = new Intent(context, LoginCreateActivity.class);
        intent.putExtra(OPERATOR, new Gson().toJson(operator));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_create);
        ButterKnife.bind(this);

        UIUtils.statusActionNavigationSoftColor(this);

        newOperator = new Gson().fromJson(getIntent().getStringExtra(OPERATOR), GwtXmlCreateOperator.class);

        // The e-mail address variation only shapes the keyboard; getUsername still accepts any
        // text.
        editUsername.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // setTypeface must follow setInputType, because the password variation switches the field
        // to a monospace face.
        Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
        editPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editPassword1.setTypeface(tf);
        editPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editPassword2.setTypeface(tf);
    }

    @OnFocusChange(R.id.login_create_username)
    void usernameFocus(boolean focused) {
        if (!focused) {
            UIUtils.onSoftFocusLost(editUsername, textUsernameError, isUsernameOk());
        }
    }

    @OnFocusChange(R.id.login_create_password1)
    void password1Focus(boolean focused) {
        if (!focused) {
            UIUtils.onSoftFocusLost(editPassword1, textPassword1Error, isPassword1Ok());
        }
    }

    @OnTextChanged(R.id.login_create_password1)
    void password1Changed(CharSequence s, int start, int before, int count) {
        // While the field's tag is "E", the check reruns on every keystroke so the result follows
        // the typing; with any other tag, typing does not run the check again.
        if ("E".equals(editPassword1.getTag())) password1Focus(false);
    }

    @OnFocusChange(R.id.login_create_password2)
    void password2Focus(boolean focused) {
        if (!focused) {
            UIUtils.onSoftFocusLost(editPassword2, textPassword2Error, isPassword2Ok());
        }
    }

    @OnTextChanged(R.id.login_create_password2)
    void password2Changed(CharSequence s, int start, int before, int count) {
        if ("E".equals(editPassword2.getTag())) password2Focus(false);
    }

    private String getUsername() {
        // Spaces anywhere are dropped, so "jo hn" is checked and sent as "john"; the password
        // comparison also uses this space-free form.
        return editUsername.getText().toString().replace(" ", "");
    }

    /**
     * At least two characters once spaces are removed, as on the password login screen.
     */
    private boolean isUsernameOk() {
        // For example " a " leaves "a", length 1, and fails. Only the failing case writes a
        // message; a valid name leaves whatever text the error view already had.
        boolean valid = getUsername().length() >= 2;
        if (!valid) {
            textUsernameError.setText(R.string.error_login_short);
        }
        return valid;
    }

    /**
     * The rule of ChangePasswordActivity: 8 to 99 characters with a lowercase letter, an uppercase
     * letter and a digit, and not the login name itself. The matching message goes to the error
     * view.
     */
    private boolean isPassword1Ok() {
        String password = editPassword1.getText().toString();
        // Each lookahead needs its character class somewhere in the text, and length is tested
        // separately: "Abcdefg1" (8 characters) passes, "abcdefg1" has no uppercase letter and
        // fails, and "Ab1" matches the pattern but is too short.
        Pattern p = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$");
        boolean valid = password.length() >= 8 && password.length() <= 99 && p.matcher(password).matches();
        // Compared with the space-free name, so the name "Ab cdefg1" rejects the password
        // "Abcdefg1".
        boolean passAndUserSame = password.equals(getUsername());
        if (!valid) {
            textPassword1Error.setText(R.string.error_password_format);
        } else if (passAndUserSame) {
            textPassword1Error.setText(R.string.error_username_password_same);
        }
        return valid && !passAndUserSame;
    }

    private boolean isPassword2Ok() {
        // Only equality is tested; this method writes no message to textPassword2Error.
        return editPassword1.getText().toString().equals(editPassword2.getText().toString());
    }

    /**
     * Checks run in screen order and stop at the first failing field, which gets focus and its
     * error.
     */
    @OnClick(R.id.login_create_create)
    void create() {
        // requestFocus alone gives the field focus but no lost-focus event, so the focus handler
        // is called with false to run onSoftFocusLost for that field at once.
        if (!isUsernameOk()) {
            editUsername.requestFocus();
            usernameFocus(false);
        } else if (!isPassword1Ok()) {
            editPassword1.requestFocus();
            password1Focus(false);
        } else if (!isPassword2Ok()) {
            editPassword2.requestFocus();
            password2Focus(false);
        } else {
            // The password is sent exactly as typed, spaces included, while the name is the
            // space-free form.
            isLoginValid(getUsername(), editPassword1.getText().toString());
        }
    }

    // <editor-fold defaultstate="collapsed" desc="API CALLS">
    private void isLoginValid(final String username, final String password) {
        // Shown here and hidden only by a failure branch along the chain or by the party answer,
        // so it covers all seven requests.
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).isLoginValid(username).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 2xx answer is taken to mean the name is free; its body is not read.
                if (response.isSuccessful()) {
                    createOperator(username, password);
                } else {
                    progress.setVisibility(View.GONE);
                    showLoginError(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void createOperator(final String username, final String password) {
        // Login and password are set on the shared object just before create, so the JSON sent
        // holds the codes from CheckEmailActivity plus these credentials.
        newOperator.setLogin(username);
        newOperator.setPassword(password);
        Api.getService(this).create(newOperator).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    // The new account logs in with the credentials the user just chose.
                    login(username, password);
                } else {
                    progress.setVisibility(View.GONE);
                    showLoginError(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Login-name messages use the codes ChangeUsernameActivity knows. A 400 with another code shows
     * the server's text; other statuses go to the shared handler.
     */
    private void showLoginError(Response response) {
        // Reads the error body once as text. A missing body, unparsable JSON or an empty body
        // (which Gson turns into a null error) throws, and the catch then decides by status alone.
        try {
            ResponseError error = new Gson().fromJson(response.errorBody().string(), ResponseError.class);
            String msgCode = error.getMsgCode();
            if ("623035".equals(msgCode)) {
                UIUtils.showError(this, R.string.control_please, R.string.error_login_long);
            } else if ("623032".equals(msgCode)) {
                UIUtils.showError(this, R.string.control_please, R.string.error_login_same);
            } else if ("623036".equals(msgCode)) {
                UIUtils.showError(this, R.string.control_please, R.string.error_login_exists);
            } else if ("623034".equals(msgCode)) {
                UIUtils.showError(this, R.string.control_please, R.string.error_login_short);
            } else if ("623033".equals(msgCode)) {
                UIUtils.showError(this, R.string.control_please, R.string.error_login_number);
            } else if (response.code() == 400 && !TextUtils.isEmpty(error.getMsgText())) {
                UIUtils.showError(this, R.string.control_please, error.getMsgText());
            } else {
                ApiUtils.checkForKnownErrors(this, response);
            }
        } catch (Exception e) {
            // No readable error body: a 400 from isLoginValid means the name is taken.
            if (response.code() == 400) {
                UIUtils.showError(this, R.string.control_please, R.string.error_login_exists);
            } else {
                ApiUtils.checkForKnownErrors(this, response);
            }
        }
    }

    private void login(String username, String password) {
        // The first login uses the name and password. A 2xx answer without a uid is treated as a
        // bad answer, not as a failed login.
        Api.getService(this).restUid(new GwtXmlRestUidRequest(username, password)).enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                ResponseAuthorize uid = response.body();
                if (response.isSuccessful() && uid != null && uid.getUid() != null) {
                    createAuthInfos(uid.getUid());
                } else {
                    progress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_response);
                    } else {
                        ApiUtils.checkForKnownErrors(LoginCreateActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Turns the password session into a device token ("MOB"); the password session is then ended
     * without waiting for the answer.
     */
    private void createAuthInfos(final String uid) {
        // The token is taken from the content of the answer; the password uid is used only for
        // this call and for the logout.
        Api.getService(this).createAuthInfos(uid, "MOB").enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
                ResponseAuthInfos rai = response.body();
                if (response.isSuccessful() && rai != null) {
                    // Both logout callbacks are empty, so a failed logout neither shows an error
                    // nor stops the chain.
                    logoutPassword(uid);
                    authorizeToken(rai.getContent());
                } else {
                    progress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_response);
                    } else {
                        ApiUtils.checkForKnownErrors(LoginCreateActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void logoutPassword(String uid) {
        Api.getService(this).logout(uid).enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
            }
        });
    }

    private void authorizeToken(final String token) {
        // The token constructor of GwtXmlRestUidRequest opens a second session; its uid, not the
        // password uid, is used for every later call and is stored in Prefs.
        Api.getService(this).restUid(new GwtXmlRestUidRequest(token)).enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                ResponseAuthorize uid = response.body();
                if (response.isSuccessful() && uid != null) {
                    getOperator(uid.getUid(), token);
                } else {
                    progress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        UIUtils.showError(LoginCreateActivity.this, R.string.error_response, R.string.error_login);
                    } else {
                        ApiUtils.checkForKnownErrors(LoginCreateActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void getOperator(final String uid, final String token) {
        Api.getService(this).getOperator(uid).enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                GwtXmlOperator operator = response.body();
                if (response.isSuccessful() && operator != null) {
                    getParty(uid, token, operator);
                } else {
                    progress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_response);
                    } else {
                        ApiUtils.checkForKnownErrors(LoginCreateActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void getParty(final String uid, final String token, final GwtXmlOperator operator) {
        // Looks up the party that the operator belongs to, whose insurance company start then
        // stores.
        Api.getService(this).getParty(uid, operator.getPartyObjId()).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                // This is the last request of the chain, so progress is hidden for every outcome.
                progress.setVisibility(View.GONE);
                GwtXmlParParty party = response.body();
                if (response.isSuccessful() && party != null) {
                    start(token, uid, operator, party);
                } else if (response.isSuccessful()) {
                    UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_response);
                } else {
                    ApiUtils.checkForKnownErrors(LoginCreateActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(LoginCreateActivity.this, R.string.error, R.string.error_request);
            }
        });
    }
    // </editor-fold>

    /**
     * Stores the session and the new local User as LoginPassActivity does, then sets up the PIN,
     * or thanks the user when this device already has one.
     */
    private void start(String token, String uid, GwtXmlOperator operator, GwtXmlParParty party) {
        Prefs.setRestUid(this, uid);
        // The device token is stored, never the password.
        Prefs.setToken(this, token);
        Prefs.setUsername(this, operator.getLogin());
        Prefs.setCode(this, operator.getCode());
        Prefs.setPartyObjId(this, operator.getPartyObjId());
        Prefs.setUserObjId(this, operator.getObjId());
        Prefs.setOperatorType(this, operator.getType());
        Prefs.setInsuranceCompany(this, party.getInsuranceCompany());
        // The login counter goes up by one for each completed registration.
        Prefs.setLoginCount(this, Prefs.getLoginCount(this) + 1);

        User user = new User();
        user.setToken(token);
        user.setFromOperator(operator);
        user.save();

        ApiUtils.synchronizeReminders(this);
        ApiUtils.synchronizeOfflineDoc(this);

        // An empty stored PIN leads through a dialog that cannot be cancelled to LoginPinActivity;
        // otherwise the thank-you screen opens at once. In both paths finishAffinity closes this
        // screen and the ones below it in the task, so back does not return to registration.
        if (TextUtils.isEmpty(Prefs.getPin(this))) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hura)
                    .setMessage(R.string.ok_login)
                    .setCancelable(false)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAffinity();
                            startActivity(LoginPinActivity.newIntent(LoginCreateActivity.this));
                        }
                    })
                    .show();
        } else {
            finishAffinity();
            startActivity(LoginThxActivity.newIntent(this));
        }
    }
}
