/*
 * Signs a user in with a username and password through a chain of asynchronous API calls, then
 * stores the session and moves on to PIN setup or a thank-you screen. login checks the username
 * locally and sends the credentials to restUid to get a first uid. createAuthInfos turns that uid
 * into a content string. The password uid is then logged out while the content is sent to restUid
 * again for a new uid. getOperator and getParty then fetch the account details, and start saves
 * everything to Prefs and a local User. The progress overlay is shown when the first request
 * starts and hidden on every failure branch and when the last call answers. Each step goes on only
 * after a successful response with a non-null body.
 */
package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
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

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthInfos;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each network callback either calls the next step or hides the progress overlay and shows an
 * error, so the chain stops at the first failure.
 */
public class LoginPassActivity extends LoginBaseActivity {
    // RequestCodes
    private static final int REQUEST_PIN = 100;
    private static final int REQUEST_THX = 101;

    // Layout parameters
    @BindView(R.id.login_pass_username)
    EditText editUsername;
    @BindView(R.id.login_pass_username_error)
    TextView textUsernameError;
    @BindView(R.id.login_pass_pass)
    TextInputEditText editPass;
    @BindView(R.id.login_pass_pass_error)
    TextView textPassError;
    @BindView(R.id.login_pass_problems)
    TextView textProblems;
    @BindView(R.id.progress)
    RelativeLayout progress;


    /**
     * Builds an intent with no extras; the screen needs no input to start.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, LoginPassActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pass);
        // Binding has to follow setContentView, because the lookups search the view hierarchy that
        // call creates.
        ButterKnife.bind(this);

        UIUtils.statusActionNavigationSoftColor(this);

        // The flags are combined with bitwise OR: a plain-text class with the email-address
        // variation and suggestions switched off.
        editUsername.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editPass.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The typeface is set after the input type because the password variation switches the
        // field to a monospace face; setting it here restores a light sans-serif look.
        Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
        editPass.setTypeface(tf);
    }

    // Check correct data inserted into input edits
    @OnFocusChange(R.id.login_pass_username)
    void usernameFocus(boolean focused) {
        // The username is checked only when focus leaves the field, so the error does not appear
        // while the user is still typing.
        if (!focused) {
            UIUtils.onSoftFocusLost(editUsername, textUsernameError, isUsernameOk());
        }
    }

    @OnTextChanged(R.id.login_pass_username)
    void usernameChanged(CharSequence s, int start, int before, int count) {
        // Re-checks on every edit only while the field's tag equals "E", so once an error state is
        // set it updates with each keystroke.
        if ("E".equals(editUsername.getTag()))
            usernameFocus(false);
    }

    /**
     * Removes every space and then requires at least two characters; for example " a b " becomes
     * "ab" and passes, while "a  " becomes "a" and fails.
     */
    private boolean isUsernameOk() {
        String str = editUsername.getText().toString().replace(" ", "");
        return !(str.length() < 2 || str.charAt(0) == ' ' || str.charAt(1) == ' ');
    }

    /**
     * Looks up locally stored User records whose login equals the space-stripped username, and
     * counts the name as new when the result is null or empty.
     */
    private boolean isUsernameNew() {
        String str = editUsername.getText().toString().replace(" ", "");
        List<User> user = User.find(User.class, "login=?", str);
        return user == null || user.isEmpty();
    }

    /**
     * Has three outcomes: an invalid username gets focus and its error shown, a username already
     * stored locally gets a message, and only otherwise are the credentials sent.
     */
    @OnClick(R.id.login_pass_login)
    public void login() {
        if (!isUsernameOk()) {
            editUsername.requestFocus();
            usernameFocus(false);
        } else if (!isUsernameNew()) {
            UIUtils.showMessage(this, R.string.already_registered, getString(R.string.this_user_is_registered));
        } else {
            // The username is stripped of spaces the same way as in the checks, while the password
            // is sent exactly as typed.
            String username = editUsername.getText().toString().replace(" ", "");
            String password = editPass.getText().toString();
            GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(username, password);

            // From here the overlay stays visible until one of the callbacks in the chain hides
            // it.
            progress.setVisibility(View.VISIBLE);
            Api.getService(this).restUid(request).enqueue(new Callback<ResponseAuthorize>() {
                @Override
                public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                    if (response.isSuccessful()) {
                        ResponseAuthorize uid = response.body();
                        // Both the body and its uid must be non-null to continue; otherwise the
                        // response counts as malformed.
                        if (uid != null && uid.getUid() != null) {
                            createAuthInfos(uid.getUid());
                        } else {
                            progress.setVisibility(View.GONE);

                            UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_response);
                        }
                    } else {
                        progress.setVisibility(View.GONE);

                        // HTTP 400 is shown as a wrong username or password; any other error
                        // status goes to ApiUtils.checkForKnownErrors.
                        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST)
                            UIUtils.showError(LoginPassActivity.this, R.string.control_please, R.string.error_username_password);
                        else
                            ApiUtils.checkForKnownErrors(LoginPassActivity.this, response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                    progress.setVisibility(View.GONE);

                    UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_request);
                }
            });
        }
    }

    /**
     * Exchanges the password-session uid for an auth-info record, passing the fixed value "MOB" as
     * the second argument; the record's content is used as the token from then on.
     */
    private void createAuthInfos(final String uid) {
        Api.getService(this).createAuthInfos(uid, "MOB").enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
                if (response.isSuccessful()) {
                    ResponseAuthInfos rai = response.body();
                    if (rai != null) {
                        String content = rai.getContent();
                        // The logout is started and not waited for, so it runs while
                        // authorizeToken's request is already in flight; the token, not the old
                        // uid, carries the session forward.
                        logoutPassword(uid);
                        authorizeToken(content);
                    } else {
                        progress.setVisibility(View.GONE);

                        UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    progress.setVisibility(View.GONE);

                    ApiUtils.checkForKnownErrors(LoginPassActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                progress.setVisibility(View.GONE);

                UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Sends the token alone to the same restUid endpoint used for the password login; the uid it
     * returns is the one used for the remaining calls and stored in start.
     */
    private void authorizeToken(final String token) {
        GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(token);
        Api.getService(this).restUid(request).enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                if (response.isSuccessful()) {
                    ResponseAuthorize uidResponse = response.body();
                    if (uidResponse != null) {
                        getOperator(uidResponse.getUid(), token);
                    } else {
                        progress.setVisibility(View.GONE);

                        UIUtils.showError(LoginPassActivity.this, R.string.error_response, R.string.error_login);
                    }
                } else {
                    progress.setVisibility(View.GONE);

                    ApiUtils.checkForKnownErrors(LoginPassActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                progress.setVisibility(View.GONE);

                UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Fetches the operator for the new uid; its party id is needed by getParty.
     */
    private void getOperator(final String uid, final String token) {
        Api.getService(this).getOperator(uid).enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                if (response.isSuccessful()) {
                    GwtXmlOperator operator = response.body();
                    if (operator != null) {
                        getParty(uid, token, operator);
                    } else {
                        progress.setVisibility(View.GONE);

                        UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    progress.setVisibility(View.GONE);

                    ApiUtils.checkForKnownErrors(LoginPassActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {
                progress.setVisibility(View.GONE);

                UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void getParty(final String uid, final String token, final GwtXmlOperator operator) {
        // The party is requested using the party id taken from the operator returned in the
        // previous step.
        Api.getService(this).getParty(uid, operator.getPartyObjId()).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                // This is the last request in the chain, so the overlay is hidden before any
                // branch, including success.
                progress.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    GwtXmlParParty party = response.body();
                    if (party != null) {
                        start(token, uid, operator, party);
                    } else {
                        UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    ApiUtils.checkForKnownErrors(LoginPassActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);

                UIUtils.showError(LoginPassActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Writes the uid, token and operator and party fields to Prefs, then saves a User, starts both
     * synchronizations, and shows the success screen. The login count goes up by one, for example
     * from 0 to 1 on the first sign-in.
     */
    private void start(String token, String uid, GwtXmlOperator operator, GwtXmlParParty party) {
        Prefs.setRestUid(this, uid);
        Prefs.setToken(this, token);
        Prefs.setUsername(this, operator.getLogin());
        Prefs.setCode(this, operator.getCode());
        Prefs.setPartyObjId(this, operator.getPartyObjId());
        Prefs.setUserObjId(this, operator.getObjId());
        Prefs.setOperatorType(this, operator.getType());
        Prefs.setInsuranceCompany(this, party.getInsuranceCompany());
        Prefs.setLoginCount(this, Prefs.getLoginCount(this) + 1);

        // The new User gets the token and the operator's data before being saved to the local
        // store.
        User user = new User();
        user.setToken(token);
        user.setFromOperator(operator);
        user.save();

        ApiUtils.synchronizeReminders(this);
        ApiUtils.synchronizeOfflineDoc(this);

        showSuccess();
    }

    // Ends the password session; the result is ignored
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

    /**
     * With no stored PIN, the user is sent to PIN setup, after a dialog unless the activity is
     * already finishing. With a PIN, the user goes straight to the thank-you screen. In every
     * branch, finishAffinity closes this activity and those below it in the task before the next
     * screen starts.
     */
    private void showSuccess() {
        if (TextUtils.isEmpty(Prefs.getPin(this))) {
            // A finishing activity cannot reliably host a dialog, so in that case the PIN screen
            // opens directly.
            if (isFinishing()) {
                finishAffinity();
                startActivity(LoginPinActivity.newIntent(this));
            } else {
                // The dialog cannot be cancelled, so the back key does not dismiss it and the OK
                // button is the only way on to PIN setup.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.hura)
                        .setMessage(R.string.ok_login)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishAffinity();
                                startActivity(LoginPinActivity.newIntent(LoginPassActivity.this));
                            }
                        })
                        .show();
            }
        } else {
            finishAffinity();
            startActivity(LoginThxActivity.newIntent(this));
        }


    }

    /**
     * Opens the troubles screen on top of this one without finishing it, so back returns here.
     */
    @OnClick(R.id.login_pass_problems)
    public void problems() {
        startActivity(LoginTroublesActivity.newIntent(this));
    }

    /**
     * The toolbar's home arrow behaves like the back key; any other menu item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
