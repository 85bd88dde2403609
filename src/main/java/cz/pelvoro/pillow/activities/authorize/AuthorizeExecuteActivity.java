/*
 * Shows the outcome of one account change, chosen by which payload the launching intent carries,
 * and hands the result back to the caller. Each static newIntent overload stores its payload as
 * JSON (or a plain PIN string) under its own extra key, together with an action id. onCreate sets
 * the screen title from that id and starts exactly one of saveAction, changePassword, changeLogin
 * or changePin. Each of these ends in success or fail, which pick a message from the same action
 * id, draw the result icon and record outcome. onSaveInstanceState keeps that outcome, any result
 * intent and the shown message so that a recreated screen can redraw them.
 */
package cz.pelvoro.pillow.activities.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.util.List;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.authorize.GwtXmlParOperatorLoginNameAuth;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParPartyAuth;
import cz.pelvoro.pillow.models.authorize.RequestPasswordChange;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthorizeExecuteActivity extends LoginBaseActivity {

    /**
     * Intent extra keys. ACTION_ID travels with every request, and each newIntent overload sets
     * exactly one of LOGIN_AUTH, PARTY_AUTH, PIN or REQUEST_PASSWORD_CHANGE beside it.
     */
    private static final String ACTION_ID = "action_id";
    private static final String LOGIN_AUTH = "login_auth";
    private static final String PARTY_AUTH = "party_auth";
    private static final String PIN = "pin";
    private static final String REQUEST_PASSWORD_CHANGE = "request_password_change";
    public static final String PARAMS = "params";
    /**
     * Key of the JSON-encoded party that saveAction puts into the result intent for the caller to
     * read.
     */
    public static final String PARTY = "party";
    /**
     * Keys for the instance state that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String RESULT = "result";
    private static final String RESULT_DATA = "result_data";
    private static final String MESSAGE = "message";

    @BindView(R.id.authorize_execute_image)
    ImageView image;
    @BindView(R.id.authorize_execute_message)
    TextView textMessage;
    @BindView(R.id.authorize_execute_title)
    TextView textTitle;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Null until success or fail runs, then RESULT_OK or RESULT_CANCELED; while it is null,
     * onSaveInstanceState has nothing to persist.
     */
    private Integer outcome;
    /**
     * Result intent handed to setResult. Only saveAction fills it, so after the other actions it
     * stays null and is saved and restored as null.
     */
    private Intent resultData;

    /**
     * Serialises the login-name payload with Gson so it can travel as a String extra; onCreate
     * parses it back into the same type before calling changeLogin.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlParOperatorLoginNameAuth params) {
        Intent intent = new Intent(context, AuthorizeExecuteActivity.class);
        intent.putExtra(LOGIN_AUTH, new Gson().toJson(params));
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    public static Intent newIntent(Context context, String actionId, GwtXmlParPartyAuth params) {
        Intent intent = new Intent(context, AuthorizeExecuteActivity.class);
        intent.putExtra(PARTY_AUTH, new Gson().toJson(params));
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    public static Intent newIntent(Context context, String actionId, RequestPasswordChange params) {
        Intent intent = new Intent(context, AuthorizeExecuteActivity.class);
        intent.putExtra(REQUEST_PASSWORD_CHANGE, new Gson().toJson(params));
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    /**
     * The PIN is passed as plain text rather than JSON, and onCreate forwards it to changePin
     * unchanged.
     */
    public static Intent newIntent(Context context, String actionId, String pin) {
        Intent intent = new Intent(context, AuthorizeExecuteActivity.class);
        intent.putExtra(PIN, pin);
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_execute);
        ButterKnife.bind(this);

        // actionId must be non-null, because title, success and fail all switch on it, and a
        // switch on a null String throws NullPointerException.
        String actionId = getIntent().getStringExtra(ACTION_ID);
        title(actionId);

        if (getSupportActionBar() != null) {
            // Hides the up arrow in the action bar; the screen is closed through the bound back
            // view, which calls back().
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // A recreated activity does not send the change request again; it shows the outcome it had.
        if (savedInstanceState != null) {
            // If the previous instance was recreated while a request was still running, no outcome
            // was saved, so this key is absent and only the title is shown.
            if (savedInstanceState.containsKey(RESULT)) {
                if (savedInstanceState.getInt(RESULT) == RESULT_OK) {
                    resultData = savedInstanceState.getParcelable(RESULT_DATA);
                    // The result set by the previous instance belonged to that instance, so it is
                    // set again here with the restored data.
                    setResult(RESULT_OK, resultData);
                    success(actionId);
                } else {
                    // fail writes the generic error text first, and the saved message is applied
                    // after it, so the text the user saw before recreation is what remains.
                    fail(actionId, null);
                    textMessage.setText(savedInstanceState.getCharSequence(MESSAGE));
                }
            }
            return;
        }

        // The checks run in this order, so if an intent held several payloads only the first match
        // would run. With none of the four present, no request is sent and only the title is set.
        if (getIntent().hasExtra(PARTY_AUTH)) {
            String json = getIntent().getStringExtra(PARTY_AUTH);
            saveAction(actionId, new Gson().fromJson(json, GwtXmlParPartyAuth.class));
        } else if (getIntent().hasExtra(REQUEST_PASSWORD_CHANGE)) {
            String json = getIntent().getStringExtra(REQUEST_PASSWORD_CHANGE);
            changePassword(actionId, new Gson().fromJson(json, RequestPasswordChange.class));
        } else if (getIntent().hasExtra(LOGIN_AUTH)) {
            String json = getIntent().getStringExtra(LOGIN_AUTH);
            GwtXmlParOperatorLoginNameAuth params = new Gson().fromJson(json, GwtXmlParOperatorLoginNameAuth.class);
            changeLogin(actionId, params);
        } else if (getIntent().hasExtra(PIN)) {
            changePin(actionId, getIntent().getStringExtra(PIN));
        }
    }

    /**
     * Sends the party change for actionId. On HTTP success the returned party goes back to the
     * caller as JSON under PARTY. The progress overlay stays visible until either callback runs.
     */
    private void saveAction(final String actionId, GwtXmlParPartyAuth party) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).saveAction(Prefs.getRestUid(this), actionId, party).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlParParty> call, @NonNull Response<GwtXmlParParty> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParParty party = response.body();
                    Intent intent = new Intent();
                    intent.putExtra(PARTY, new Gson().toJson(party));
                    setResult(Activity.RESULT_OK, intent);
                    // Kept so that onSaveInstanceState can persist it and a recreated screen can
                    // set the same result.
                    resultData = intent;
                    success(actionId);
                } else {
                    // A non-2xx response is passed on so fail can read its error body; a transport
                    // failure below passes null instead.
                    fail(actionId, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlParParty> call, @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
                fail(actionId, null);
            }
        });
    }

    /**
     * Changes the login name on the server. Once that succeeds, it copies the new login into the
     * stored username and into the first stored User whose code matches the code in Prefs.
     */
    private void changeLogin(final String actionId, final GwtXmlParOperatorLoginNameAuth params) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).changeLoginName(Prefs.getRestUid(this), params).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCode> call, @NonNull Response<ResponseCode> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    Prefs.setUsername(AuthorizeExecuteActivity.this, params.getLogin());
                    // Loads every stored User and stops at the first match. If none matches, no
                    // User row changes, but the username preference has already been updated.
                    List<User> users = User.listAll(User.class);
                    for (User user : users) {
                        if (user.getCode().equals(Prefs.getCode(AuthorizeExecuteActivity.this))) {
                            user.setLogin(params.getLogin());
                            user.save();
                            break;
                        }
                    }
                    success(actionId);
                } else {
                    fail(actionId, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCode> call, @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
                fail(actionId, null);
            }
        });
    }

    /**
     * Sends the password change; only the result code goes back to the caller, with no data
     * intent.
     */
    private void changePassword(final String actionId, RequestPasswordChange params) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).passwordChange(Prefs.getRestUid(this), params).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCode> call, @NonNull Response<ResponseCode> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    success(actionId);
                } else {
                    fail(actionId, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCode> call, @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
                fail(actionId, null);
            }
        });
    }

    /**
     * Makes no network call. The new PIN is stored locally, and the miss counter that
     * AuthorizePinActivity raises on each wrong entry is reset to 0, so the next PIN check starts
     * with all ten tries.
     */
    private void changePin(String actionID, String newPin) {
        Prefs.setPin(this, newPin);
        Prefs.setPinCounter(this, 0);
        setResult(RESULT_OK);
        success(actionID);
    }

    /**
     * Maps the action id to a title; for example, "PIN_CHANGE" gives R.string.pin_change. -1 marks
     * an unknown id, and then the activity keeps its default title. App resource ids are positive,
     * so text > -1 separates them from the marker.
     */
    private void title(String actionId) {
        int text;

        switch (actionId) {
            case "ADDRESS":
                text = R.string.permanent_address;
                break;
            case "COMPANY_NAME":
                text = R.string.company_name;
                break;
            case "EMAIL":
                text = R.string.new_email;
                break;
            case "NAME_SURNAME":
                text = R.string.name_and_surname;
                break;
            case "LOGINNAME_CHANGE":
                text = R.string.new_username;
                break;
            case "MAILING_ADDRESS":
                text = R.string.mailing_address;
                break;
            case "PASSWORD_CHANGE":
                text = R.string.password_change;
                break;
            case "PHONE":
                text = R.string.phone;
                break;
            case "PIN_CHANGE":
                text = R.string.pin_change;
                break;
            case "DIRECT_DEBIT_ACCOUNT":
                text = R.string.bank_account_number;
                break;
            default: text = -1;
        }

        if (text > -1) {
            setTitle(text);
        }
    }

    /**
     * Draws the success state: a per-action message (ADDRESS and MAILING_ADDRESS share one), the
     * check icon and the complete title, then records RESULT_OK as the outcome. For an unknown id,
     * the message view keeps whatever text it already had.
     */
    private void success(String actionId) {
        int text;

        switch (actionId) {
            case "ADDRESS":
            case "MAILING_ADDRESS":
                text = R.string.address_changed;
                break;
            case "COMPANY_NAME":
                text = R.string.company_changed;
                break;
            case "EMAIL":
                text = R.string.email_changed;
                break;
            case "NAME_SURNAME":
                text = R.string.name_changed;
                break;
            case "LOGINNAME_CHANGE":
                text = R.string.username_changed;
                break;
            case "PASSWORD_CHANGE":
                text = R.string.password_changed;
                break;
            case "PHONE":
                text = R.string.phone_changed;
                break;
            case "PIN_CHANGE":
                text = R.string.pin_changed;
                break;
            case "DIRECT_DEBIT_ACCOUNT":
                text = R.string.account_changed;
                break;
            default: text = -1;
        }

        if (text > -1) {
            textMessage.setText(text);
        }

        image.setImageResource(R.drawable.ic_check_ok_big);
        image.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.complete);
        outcome = RESULT_OK;
    }

    /**
     * Draws the error state and records RESULT_CANCELED. With a response, its error body is parsed
     * as ResponseError: one specific message code gets the email-in-use text, and any other code
     * is handed to ApiUtils.checkForKnownErrors. A null response, from onFailure or from a
     * restore, gives the generic change error.
     */
    private void fail(String actionId, Response<?> response) {
        image.setImageResource(R.drawable.ic_check_no_big);
        image.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.error);
        if (response != null) {
            try {
                Gson gson = new Gson();
                // Any exception here, including a missing error body, unreadable JSON or a null
                // parse result, lands in the catch and shows the generic change error.
                ResponseError error = gson.fromJson(response.errorBody().string(), ResponseError.class);
                if ("621573".equals(error.getMsgCode())) {
                    textMessage.setText(R.string.error_email_in_use);
                } else {
                    ApiUtils.checkForKnownErrors(this, response);
                }
            } catch (Exception e) {
                textMessage.setText(R.string.error_change);
            }
        } else {
            textMessage.setText(R.string.error_change);
        }
        outcome = RESULT_CANCELED;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written while a request is still running, which is why onCreate checks for
        // the RESULT key before restoring.
        if (outcome != null) {
            outState.putInt(RESULT, outcome);
            outState.putParcelable(RESULT_DATA, resultData);
            // The displayed message is saved as text rather than worked out again, because after a
            // failure it depends on the response, which is not kept.
            outState.putCharSequence(MESSAGE, textMessage.getText());
        }
    }

    /**
     * finish hands back whatever result was last set; when no success happened, that is the
     * platform default, RESULT_CANCELED.
     */
    @OnClick(R.id.authorize_execute_back)
    void back() {
        finish();
    }

}
