/*
 * Asks the user for six-digit one-time codes sent by email and/or SMS to confirm an action named
 * by actionId, checks them with the server, then passes the resulting authorization token on.
 * Callers launch it through a newIntent overload, which stores the action data as JSON extras.
 * onCreate restores them, shows what is being confirmed, picks which code rows to show and
 * requests the codes. authorizeContinue assembles the typed digits and routes them to
 * verification. execute then starts AuthorizeExecuteActivity or returns the token, and every child
 * result is passed back unchanged before this activity finishes.
 */
package cz.pelvoro.pillow.activities.authorize;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.authorize.GwtXmlParOperatorLoginNameAuth;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParPartyAuth;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.models.authorize.RequestPasswordChange;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All private state below is written once in onCreate from the launch extras and only read
 * afterwards by the click handler, the Retrofit callbacks and the dialogs, so those callbacks
 * depend on onCreate having run first.
 */
public class AuthorizeActivity extends LoginBaseActivity {

    /**
     * The visibility of these two rows is the single switch for each channel: authorizeContinue
     * reads a code only from a visible row, and clearAll uses it to decide where focus goes.
     */
    @BindView(R.id.authorize_sms) LinearLayout layoutSms;
    @BindView(R.id.authorize_email) LinearLayout layoutEmail;
    /**
     * Each code is split over six one-character fields, read in order 1 to 6 and joined into one
     * string; the watchers and key listeners below move focus between them.
     */
    @BindView(R.id.authorize_sms1) EditText editSms1;
    @BindView(R.id.authorize_sms2) EditText editSms2;
    @BindView(R.id.authorize_sms3) EditText editSms3;
    @BindView(R.id.authorize_sms4) EditText editSms4;
    @BindView(R.id.authorize_sms5) EditText editSms5;
    @BindView(R.id.authorize_sms6) EditText editSms6;
    @BindView(R.id.authorize_email1) EditText editEmail1;
    @BindView(R.id.authorize_email2) EditText editEmail2;
    @BindView(R.id.authorize_email3) EditText editEmail3;
    @BindView(R.id.authorize_email4) EditText editEmail4;
    @BindView(R.id.authorize_email5) EditText editEmail5;
    @BindView(R.id.authorize_email6) EditText editEmail6;
    @BindView(R.id.authorize_sms_label) TextView textSms;
    @BindView(R.id.authorize_email_label) TextView textEmail;
    @BindView(R.id.authorize_values_layout) LinearLayout layoutValues;
    @BindView(R.id.authorize_values_text) TextView textValues;
    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * Says which factors (password, email code, phone code) the server requires for this action,
     * and supplies the contact shown when the row is not for a new email or phone; it drives both
     * sendToken and authorizeContinue.
     */
    private GwtXmlPortalAuthorizationWay authorizationWay = null;
    /**
     * Never null once onCreate has run, because a missing PARAMS extra is replaced by an empty
     * list; it is sent with sendAuthToken and embedded in every token built here.
     */
    private GwtXmlParamStringList params = null;
    /**
     * Set only when a PARTY extra was passed; the new email and phone flows, the party-based
     * actions in fillValues and the party branch of execute all read it.
     */
    private GwtXmlParParty party = null;
    private String actionId = null;
    /**
     * Empty in the first stage of a new email or phone change; the second stage started by
     * verifyNewEmail or verifyNewPhone carries the just-verified code here, which switches off
     * emailNew/smsNew.
     */
    private String additionalAuthKey = null;
    /**
     * Filled only alongside newPassword; authorizeContinue puts it in the password slot of the
     * token, so for other actions that slot is null there.
     */
    private String oldPassword = null;
    private String newPassword = null;
    private String newUsername = null;
    private String currency = null;
    /**
     * Extra key under which execute returns the JSON-serialised token to the caller when no
     * follow-up screen is started.
     */
    public static final String TOKEN = "token";

    private static final String AUTHORIZATION_WAY = "authorization_way";
    private static final String PARTY = "party";
    private static final String PARAMS = "params";
    private static final String ACTION_ID = "action_id";
    private static final String ADDTITIONAL_AUTH_KEY = "additional_auth_key";
    private static final String OLD_PASSORD = "old_password";
    private static final String NEW_PASSORD = "new_password";
    private static final String NEW_USERNAME = "new_username";
    private static final String CURRENCY = "currency";

    /**
     * Request codes that let onActivityResult tell the second-stage authorization, the execute
     * screen and the SMS consent screen apart.
     */
    private static final int REQUEST_AUTHORIZE = 100;
    private static final int REQUEST_EXECUTE = 101;
    private static final int REQUEST_PHONE_NUMBER = 102;
    private static final int REQUEST_SMS_CONSENT = 103;

    /**
     * Launch for an action described only by its parameter list; no party, no additional key and
     * no currency are stored, so fillValues passes a null currency to Utils.strToCurrency for
     * amount actions.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParamStringList params) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        intent.putExtra(PARAMS, new Gson().toJson(params));
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    /**
     * Same as the overload above plus the currency, which fillValues uses to format AMOUNT for
     * TRANSFER_REQUEST and PROPOSAL_PAY_ACC_REQ.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParamStringList params, String currency) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        intent.putExtra(PARAMS, new Gson().toJson(params));
        intent.putExtra(ACTION_ID, actionId);
        intent.putExtra(CURRENCY, currency);
        return intent;
    }

    /**
     * Launch for changes to the party's own data. verifyNewEmail and verifyNewPhone also call it
     * to start the second stage, passing the verified code as additionalAuthKey.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParParty party, GwtXmlParamStringList params, String additionalAuthKey) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        intent.putExtra(PARTY, new Gson().toJson(party));
        intent.putExtra(PARAMS, new Gson().toJson(params));
        intent.putExtra(ACTION_ID, actionId);
        intent.putExtra(ADDTITIONAL_AUTH_KEY, additionalAuthKey);
        return intent;
    }

    /**
     * Password change launch; no PARAMS extra is stored, so onCreate falls back to an empty
     * parameter list, and oldPassword later fills the token's password slot.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, String oldPassword, String newPassword) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        intent.putExtra(OLD_PASSORD, oldPassword);
        intent.putExtra(NEW_PASSORD, newPassword);
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    /**
     * Login name change launch; newUsername is shown by fillValues and put into
     * GwtXmlParOperatorLoginNameAuth by execute.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, String newUsername) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        intent.putExtra(NEW_USERNAME, newUsername);
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        ButterKnife.bind(this);

        String authorizationWayStr = getIntent().getStringExtra(AUTHORIZATION_WAY);
        authorizationWay = new Gson().fromJson(authorizationWayStr, GwtXmlPortalAuthorizationWay.class);
        actionId = getIntent().getStringExtra(ACTION_ID);
        if (getIntent().hasExtra(PARTY)) {
            String partyStr = getIntent().getStringExtra(PARTY);
            party = new Gson().fromJson(partyStr, GwtXmlParParty.class);
        }
        // hasExtra distinguishes the overloads that stored PARAMS from those that did not, so
        // params is always a usable object.
        if (getIntent().hasExtra(PARAMS)) {
            String paramsStr = getIntent().getStringExtra(PARAMS);
            params = new Gson().fromJson(paramsStr, GwtXmlParamStringList.class);
        } else {
            params = new GwtXmlParamStringList();
        }
        if (getIntent().hasExtra(ADDTITIONAL_AUTH_KEY)) {
            additionalAuthKey = getIntent().getStringExtra(ADDTITIONAL_AUTH_KEY);
        }
        // Both passwords come from the same overload, so oldPassword is read only when newPassword
        // is present.
        if (getIntent().hasExtra(NEW_PASSORD)) {
            newPassword = getIntent().getStringExtra(NEW_PASSORD);
            oldPassword = getIntent().getStringExtra(OLD_PASSORD);
        }
        if (getIntent().hasExtra(NEW_USERNAME)) {
            newUsername = getIntent().getStringExtra(NEW_USERNAME);
        }
        if (getIntent().hasExtra(CURRENCY)) {
            currency = getIntent().getStringExtra(CURRENCY);
        }
        // Runs after every extra is read, because it needs party, params, currency and
        // newUsername.
        fillValues();

        // True only in the first stage of changing the email or phone itself: for example actionId
        // "EMAIL" with no additional key gives emailNew true, and the same action relaunched with
        // the verified code gives false.
        boolean emailNew = actionId.equals("EMAIL") && TextUtils.isEmpty(additionalAuthKey);
        boolean smsNew = actionId.equals("PHONE") && TextUtils.isEmpty(additionalAuthKey);

        String email = null;
        String phone = null;

        // A new email shows the party's address and suppresses the authorization-way email.
        // Because the phone branch below also requires !emailNew, only one row is shown in this
        // case: emailNew true leaves phone null.
        if (emailNew) {
            email = party.getEmail();
        } else if (!smsNew && authorizationWay.isAuthEmail()) {
            email = authorizationWay.getCpEmail().getEmail();
        }

        // Mirror of the email choice: a new phone shows party.getPhone(), and otherwise the
        // authorization-way number is used only when the way includes phone and no new email is
        // being verified.
        if (smsNew) {
            phone = party.getPhone();
        } else if (!emailNew && authorizationWay.isAuthPhone()) {
            phone = authorizationWay.getCpPhone().getNumber();
        }

        // An empty or null contact hides its row; that visibility decides later whether the row's
        // digits are read at all.
        layoutEmail.setVisibility((TextUtils.isEmpty(email)) ? View.GONE : View.VISIBLE);
        layoutSms.setVisibility((TextUtils.isEmpty(phone)) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(email)) {
            textEmail.setText(getString(R.string.enter_email_code) + "\n" + email);
            editEmail1.requestFocus();
        }
        if (!TextUtils.isEmpty(phone)) {
            textSms.setText(getString(R.string.enter_mobile_code) + "\n" + phone);
            // When both rows are visible the email row takes first focus, so the SMS row is
            // focused only when it is the only one shown.
            if (TextUtils.isEmpty(email)) {
                editSms1.requestFocus();
            }
        }

        // Requests the codes straight away. When the authorization way needs no factor, sendToken
        // calls execute directly, so the activity may hand off or finish before the user types
        // anything.
        sendToken();
        initListeners();

        // SMS consent listening starts only when a new phone number is being verified; other SMS
        // codes must be typed.
        if (smsNew) {
            initRequestSmsVerification();
        }
    }

    /**
     * Fills the summary box with the values being confirmed, picked by actionId. Party actions
     * read party, payment and policy actions read params (AMOUNT, ACCOUNT, POLICYID), and
     * LOGINNAME_CHANGE reads newUsername. Any other action hides the box.
     */
    private void fillValues() {
        if (actionId.equals("NAME_SURNAME")) {
            textValues.setText(getString(R.string.firstname) + ": " + party.getForename() + "\n" +
                    getString(R.string.surname) + ": " + party.getSurname());
        } else if (actionId.equals("PHONE")) {
            textValues.setText(getString(R.string.phone) + ": " + party.getPhone());
        } else if (actionId.equals("COMPANY_NAME")) {
            textValues.setText(getString(R.string.company_name) + ": " + party.getCompanyName());
        } else if (actionId.equals("ADDRESS")) {
            textValues.setText(getString(R.string.permanent_address) + ": " + party.getAddress().getOneLine(this));
        } else if (actionId.equals("MAILING_ADDRESS")) {
            textValues.setText(getString(R.string.mailing_address) + ": " + party.getMailingAddress().getOneLine(this));
        } else if (actionId.equals("EMAIL")) {
            textValues.setText(getString(R.string.email) + ": " + party.getEmail());
        } else if (actionId.equals("TRANSFER_REQUEST")) {
            // AMOUNT is formatted with the currency passed to the currency overload; the account
            // number is shown unformatted.
            String amount = Utils.strToCurrency(this, params.getValue("AMOUNT"), currency);
            textValues.setText(getString(R.string.amount) + ": " + amount + "\n" +
                    getString(R.string.bank_account_number) + ": " + params.getValue("ACCOUNT"));
        } else if (actionId.equals("PROPOSAL_PAY_ACC_REQ")) {
            String amount = Utils.strToCurrency(this, params.getValue("AMOUNT"), currency);
            textValues.setText(getString(R.string.policy_id) + ": " + params.getValue("POLICYID") + "\n" +
                    getString(R.string.amount) + ": " + amount);
        } else if (actionId.equals("DIRECT_DEBIT_ACCOUNT")) {
            textValues.setText(getString(R.string.bank_account_number) + ": " + params.getValue("ACCOUNT"));
        } else if (actionId.equals("CLIENT_POLICY_CANCEL")) {
            textValues.setText(getString(R.string.policy_id) + ": " + params.getValue("POLICYID"));
        } else if (actionId.equals("LOGINNAME_CHANGE")) {
            textValues.setText(getString(R.string.username) + ": " + newUsername);
        } else {
            layoutValues.setVisibility(View.GONE);
        }
    }

    /**
     * Picks how the codes are requested, in this order: new email, new phone, no factor at all,
     * otherwise the standard server call. For example an action whose way requires only a password
     * reaches sendAuthToken, because only the no-factor case skips it.
     */
    private void sendToken() {
        if (actionId.equals("EMAIL") && TextUtils.isEmpty(additionalAuthKey)) {
            sendNewEmailToken();
        } else if (actionId.equals("PHONE") && TextUtils.isEmpty(additionalAuthKey)) {
            sendNewPhoneToken();
        } else if (!authorizationWay.isAuthPassword() && !authorizationWay.isAuthEmail() && !authorizationWay.isAuthPhone()) {
            // With no factor required there is nothing to type, so a token with null codes and
            // null password goes straight to execute.
            execute(new GwtXmlPortalAuthorizationToken(null, null, null, params));
        } else {
            sendAuthToken();
        }
    }

    /**
     * Watchers on fields 1 to 5 move focus forward and key listeners on fields 2 to 6 move it
     * back. Field 6 needs no forward watcher and field 1 no backward listener, since neither has a
     * neighbour in that direction.
     */
    private void initListeners() {
        editEmail1.addTextChangedListener(textWatcherEmail1);
        editEmail2.addTextChangedListener(textWatcherEmail2);
        editEmail3.addTextChangedListener(textWatcherEmail3);
        editEmail4.addTextChangedListener(textWatcherEmail4);
        editEmail5.addTextChangedListener(textWatcherEmail5);
        editEmail2.setOnKeyListener(keyListenerEmail2);
        editEmail3.setOnKeyListener(keyListenerEmail3);
        editEmail4.setOnKeyListener(keyListenerEmail4);
        editEmail5.setOnKeyListener(keyListenerEmail5);
        editEmail6.setOnKeyListener(keyListenerEmail6);

        editSms1.addTextChangedListener(textWatcherSms1);
        editSms2.addTextChangedListener(textWatcherSms2);
        editSms3.addTextChangedListener(textWatcherSms3);
        editSms4.addTextChangedListener(textWatcherSms4);
        editSms5.addTextChangedListener(textWatcherSms5);
        editSms2.setOnKeyListener(keyListenerSms2);
        editSms3.setOnKeyListener(keyListenerSms3);
        editSms4.setOnKeyListener(keyListenerSms4);
        editSms5.setOnKeyListener(keyListenerSms5);
        editSms6.setOnKeyListener(keyListenerSms6);
    }

    /**
     * Joins the digits and routes them, keeping the branch order of sendToken so each code goes
     * back to the call that sent it: new email, new phone, email/phone factor, then password-only
     * or none.
     */
    @OnClick(R.id.authorize_continue)
    public void authorizeContinue() {
        String emailCode = null;
        String smsCode = null;

        // Joining with "" turns the Editables into one string: fields 1 to 6 holding 4,8,2,9,1,3
        // give "482913". A hidden row leaves its code null rather than empty.
        if (layoutEmail.getVisibility() == View.VISIBLE) {
            emailCode = "" + editEmail1.getText() + editEmail2.getText() +
                    editEmail3.getText() + editEmail4.getText() +
                    editEmail5.getText() + editEmail6.getText();
        }
        if (layoutSms.getVisibility() == View.VISIBLE) {
            smsCode = "" + editSms1.getText() + editSms2.getText() +
                    editSms3.getText() + editSms4.getText() +
                    editSms5.getText() + editSms6.getText();
        }

        if (actionId.equals("EMAIL") && TextUtils.isEmpty(additionalAuthKey)) {
            verifyNewEmail(emailCode);
        } else if (actionId.equals("PHONE") && TextUtils.isEmpty(additionalAuthKey)) {
            verifyNewPhone(smsCode);
        } else if (authorizationWay.isAuthEmail() || authorizationWay.isAuthPhone()) {
            // Both codes travel in one token; a code whose row is hidden stays null, and
            // oldPassword is non-null only for password changes.
            GwtXmlPortalAuthorizationToken token = new GwtXmlPortalAuthorizationToken(smsCode, emailCode, oldPassword, params);
            checkAuthToken(token);
        } else {
            // Reached when the way needs neither email nor phone. The stored value from
            // Prefs.getToken becomes the password only when the way requires a password, otherwise
            // the token is empty.
            String password = null;
            if (authorizationWay.isAuthPassword()) {
                password = Prefs.getToken(this);
            }
            GwtXmlPortalAuthorizationToken token = new GwtXmlPortalAuthorizationToken(null, null, password, params);
            execute(token);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="API CALLS">
    private void sendAuthToken() {
        // Each API call here times itself so the longest observed authorization call can be kept
        // in Prefs.
        final long authorizeWSStart = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).sendAuthToken(Prefs.getRestUid(this), actionId, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                long authorizeWSDuration = System.currentTimeMillis() - authorizeWSStart;
                // Stores only a longer duration, so the value is a running maximum: a stored 1200
                // ms stays after a 900 ms call and becomes 1500 after a 1500 ms one.
                if (Prefs.getAuthorizeWSDuration(AuthorizeActivity.this) < authorizeWSDuration) {
                    Prefs.setAuthorizeWSDuration(AuthorizeActivity.this, authorizeWSDuration);
                }
                // A successful send needs no further action here; the user now types the code and
                // presses continue.
                if (!response.isSuccessful()) {
                    fail(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // Transport failures pass null, which fail treats as having no error body to read.
                fail(null);
            }
        });
    }

    /**
     * Checks the typed codes with the server and, on success, hands the same token object to
     * execute, so the codes and params reach the execute step unchanged.
     */
    private void checkAuthToken(final GwtXmlPortalAuthorizationToken token) {
        final long authorizeWSStart = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).checkAuthToken(Prefs.getRestUid(this), actionId, token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                long authorizeWSDuration = System.currentTimeMillis() - authorizeWSStart;
                if (Prefs.getAuthorizeWSDuration(AuthorizeActivity.this) < authorizeWSDuration) {
                    Prefs.setAuthorizeWSDuration(AuthorizeActivity.this, authorizeWSDuration);
                }
                if (response.isSuccessful()) {
                    execute(token);
                } else {
                    fail(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                fail(null);
            }
        });
    }

    /**
     * Sends a code to the new email held in party, not to the authorization-way contact;
     * verifyNewEmail later checks it against the same address.
     */
    private void sendNewEmailToken() {
        final long authorizeWSStart = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).sendNewEmailToken(Prefs.getRestUid(this), party.getEmail()).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                progress.setVisibility(View.GONE);
                long authorizeWSDuration = System.currentTimeMillis() - authorizeWSStart;
                if (Prefs.getAuthorizeWSDuration(AuthorizeActivity.this) < authorizeWSDuration) {
                    Prefs.setAuthorizeWSDuration(AuthorizeActivity.this, authorizeWSDuration);
                }
                if (!response.isSuccessful()) {
                    fail(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
                fail(null);
            }
        });
    }

    /**
     * Sends a code to the new phone number held in party; the SMS may then be picked up by the
     * consent flow started in onCreate.
     */
    private void sendNewPhoneToken() {
        final long authorizeWSStart = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).sendNewPhoneToken(Prefs.getRestUid(this), party.getPhone()).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                progress.setVisibility(View.GONE);
                long authorizeWSDuration = System.currentTimeMillis() - authorizeWSStart;
                if (Prefs.getAuthorizeWSDuration(AuthorizeActivity.this) < authorizeWSDuration) {
                    Prefs.setAuthorizeWSDuration(AuthorizeActivity.this, authorizeWSDuration);
                }
                if (!response.isSuccessful()) {
                    fail(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
                fail(null);
            }
        });
    }

    /**
     * Verifies the code for the new email; success does not finish the action but starts the
     * second stage.
     */
    private void verifyNewEmail(final String emailCode) {
        final long authorizeWSStart = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).verifyNewEmailToken(Prefs.getRestUid(this), party.getEmail(), emailCode).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                progress.setVisibility(View.GONE);
                long authorizeWSDuration = System.currentTimeMillis() - authorizeWSStart;
                if (Prefs.getAuthorizeWSDuration(AuthorizeActivity.this) < authorizeWSDuration) {
                    Prefs.setAuthorizeWSDuration(AuthorizeActivity.this, authorizeWSDuration);
                }
                if (response.isSuccessful()) {
                    // The child gets the same action, way, party and params, with the verified
                    // code as additionalAuthKey. There emailNew is false, so it requests and
                    // checks the regular authorization factors and returns its result here under
                    // REQUEST_AUTHORIZE.
                    startActivityForResult(newIntent(AuthorizeActivity.this, actionId, authorizationWay, party, params, emailCode), REQUEST_AUTHORIZE);
                } else {
                    fail(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
                fail(null);
            }
        });
    }

    /**
     * Phone counterpart of verifyNewEmail, verifying smsCode against party.getPhone().
     */
    private void verifyNewPhone(final String smsCode) {
        final long authorizeWSStart = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).verifyNewPhoneToken(Prefs.getRestUid(this), party.getPhone(), smsCode).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                progress.setVisibility(View.GONE);
                long authorizeWSDuration = System.currentTimeMillis() - authorizeWSStart;
                if (Prefs.getAuthorizeWSDuration(AuthorizeActivity.this) < authorizeWSDuration) {
                    Prefs.setAuthorizeWSDuration(AuthorizeActivity.this, authorizeWSDuration);
                }
                if (response.isSuccessful()) {
                    // As for email, the verified SMS code becomes the second stage's
                    // additionalAuthKey and the child result arrives under REQUEST_AUTHORIZE.
                    startActivityForResult(newIntent(AuthorizeActivity.this, actionId, authorizationWay, party, params, smsCode), REQUEST_AUTHORIZE);
                } else {
                    fail(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
                fail(null);
            }
        });
    }

    /**
     * Maps a failed server response to user feedback by the msgCode in its JSON error body. A null
     * response, as passed by the onFailure callbacks, skips every branch, so only the progress
     * overlay was hidden.
     */
    private void fail(Response response) {
        try {
            if (response != null) {
                // Any exception while reading or parsing the error body, including a null
                // errorBody or body text that is not the expected JSON, lands in the catch below.
                String msg = new Gson().fromJson(response.errorBody().string(), ResponseError.class).getMsgCode();
                // These two codes show error_code_time and then a non-cancellable dialog offering
                // to finish with RESULT_CANCELED or to request a new code.
                if ("210646".equals(msg) || "621120".equals(msg)) {
                    UIUtils.showError(this, R.string.error, R.string.error_code_time);
                    new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.error_late).setCancelable(false)
                            .setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }).setPositiveButton(R.string.resend_code, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the old digits before requesting again; sendToken repeats the
                            // same branch choice as onCreate, so the new code goes to the same
                            // channel.
                            clearAll();
                            sendToken();
                        }
                    }).show();
                } else if ("210647".equals(msg) || "210648".equals(msg) || "621121".equals(msg)) {
                    // These three codes show error_invalid_code_2 and empty all fields so the code
                    // can be typed again; the activity stays open.
                    UIUtils.showError(this, R.string.control_please, R.string.error_invalid_code_2);
                    clearAll();
                } else if("621677".equals(msg)) {
                    UIUtils.showError(this, R.string.control_please, R.string.error_email_in_use);
                } else {
                    // Codes not handled here are left to the shared ApiUtils handling.
                    ApiUtils.checkForKnownErrors(this, response);
                }
            }
        } catch (Exception ex) {
            // Covers a body that could not be read or parsed into ResponseError, showing the
            // generic request error.
            UIUtils.showError(this, R.string.error, R.string.error_request);
        }
    }

    /**
     * Decides what to do with a completed token. The explicit PASSWORD_CHANGE and LOGINNAME_CHANGE
     * checks come before the party check, so those two always get their own request types.
     */
    private void execute(GwtXmlPortalAuthorizationToken token) {
        if (actionId.equals("PASSWORD_CHANGE")) {
            RequestPasswordChange passwordChange = new RequestPasswordChange(newPassword, token);
            startActivityForResult(AuthorizeExecuteActivity.newIntent(this, actionId, passwordChange), REQUEST_EXECUTE);
        } else if (actionId.equals("LOGINNAME_CHANGE")) {
            // setCheck(false) is passed with the new login name and token for
            // AuthorizeExecuteActivity to send.
            GwtXmlParOperatorLoginNameAuth param = new GwtXmlParOperatorLoginNameAuth();
            param.setLogin(newUsername);
            param.setToken(token);
            param.setCheck(false);
            startActivityForResult(AuthorizeExecuteActivity.newIntent(this, actionId, param), REQUEST_EXECUTE);
        } else if (party != null) {
            GwtXmlParPartyAuth param = new GwtXmlParPartyAuth(party, token, additionalAuthKey);
            startActivityForResult(AuthorizeExecuteActivity.newIntent(this, actionId, param), REQUEST_EXECUTE);
        } else {
            // Without a party or a special action the caller performs the operation itself, so the
            // token is returned as JSON under TOKEN and this activity finishes.
            Intent i = new Intent();
            i.putExtra(TOKEN, new Gson().toJson(token));
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the execute screen and from the second stage are passed through unchanged,
        // data included on success, and this activity then finishes, so each level of the chain
        // closes in turn.
        if (requestCode == REQUEST_EXECUTE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (requestCode == REQUEST_AUTHORIZE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (requestCode == REQUEST_PHONE_NUMBER) {

        } else if (requestCode == REQUEST_SMS_CONSENT) {
            if (resultCode == RESULT_OK) {
                // The consent screen returns the full SMS text; getCodeFromMessage yields either
                // six digits or "".
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                String code = getCodeFromMessage(message);
                // The length check skips the fill when no code was found. Each setText fires that
                // field's watcher, which moves focus to the next field, leaving focus on field 6.
                if (code.length() == 6) {
                    editSms1.setText(Character.toString(code.charAt(0)));
                    editSms2.setText(Character.toString(code.charAt(1)));
                    editSms3.setText(Character.toString(code.charAt(2)));
                    editSms4.setText(Character.toString(code.charAt(3)));
                    editSms5.setText(Character.toString(code.charAt(4)));
                    editSms6.setText(Character.toString(code.charAt(5)));
                }
            }
        }
    }
    // </editor-fold>

    /* Extracts the six-digit code that follows "kód ", "kod " or "code " in the SMS text. */
    String getCodeFromMessage(String message) {
        // Checks the keywords in a fixed order and returns the first valid code found. Only the
        // first occurrence of each keyword is tried, and null or unmatched text gives "".
        if (message != null) {
            message = message.toLowerCase();
            int k = message.indexOf("k\u00f3d "), k1 = message.indexOf("kod "), k2 = message.indexOf("code ");
            if (k > -1) {
                // The end index is capped at the message length, so a short tail cannot throw.
                // "code 12345" gives substring(5, 10) = "12345", whose five characters fail the
                // check.
                String code = message.substring(k + 4, Math.min(k + 10, message.length()));
                if (code.length() == 6 && TextUtils.isDigitsOnly(code)) {
                    return code;
                }
            }
            if (k1 > -1) {
                String code = message.substring(k1 + 4, Math.min(k1 + 10, message.length()));
                if (code.length() == 6 && TextUtils.isDigitsOnly(code)) {
                    return code;
                }
            }
            if (k2 > -1) {
                // "code " is one character longer than the other two keywords, hence offsets 5 and
                // 11: "code 482913 expires" gives k2 = 0 and substring(5, 11) = "482913".
                String code = message.substring(k2 + 5, Math.min(k2 + 11, message.length()));
                if (code.length() == 6 && TextUtils.isDigitsOnly(code)) {
                    return code;
                }
            }
        }
        return "";
    }

    /**
     * Empties all twelve fields, whether visible or not. Each setText("") leaves its field at
     * length 0, so no watcher moves focus during the reset.
     */
    private void clearAll() {
        editEmail1.setText("");
        editEmail2.setText("");
        editEmail3.setText("");
        editEmail4.setText("");
        editEmail5.setText("");
        editEmail6.setText("");
        editSms1.setText("");
        editSms2.setText("");
        editSms3.setText("");
        editSms4.setText("");
        editSms5.setText("");
        editSms6.setText("");

        // Focus returns to the first field of the first visible row, email before SMS, matching
        // the focus rule in onCreate.
        if (layoutEmail.getVisibility() == View.VISIBLE) {
            editEmail1.requestFocus();
        } else if (layoutSms.getVisibility() == View.VISIBLE) {
            editSms1.requestFocus();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="TEXTWATCHERS AND KEYLISTENERS">
    TextWatcher textWatcherEmail1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Advances when the field holds exactly one character: typing "7" into empty field 1
            // gives length 1 and moves focus to field 2. Clearing a field gives length 0 and
            // leaves focus where it is.
            if (s.length() == 1) {
                editEmail2.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherEmail2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 1) {
                editEmail3.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherEmail3 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 1) {
                editEmail4.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherEmail4 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 1) {
                editEmail5.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherEmail5 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 1) {
                editEmail6.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    View.OnKeyListener keyListenerEmail2 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only a DEL press (ACTION_DOWN) on an already empty field 2 is handled: focus moves
            // to field 1, which is cleared, and true consumes the key. In any other case false
            // lets the field delete normally.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editEmail2.getText().length() == 0) {
                        editEmail1.requestFocus();
                        editEmail1.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerEmail3 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Same back-step for field 3 into field 2.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editEmail3.getText().length() == 0) {
                        editEmail2.requestFocus();
                        editEmail2.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerEmail4 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Same back-step for field 4 into field 3.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editEmail4.getText().length() == 0) {
                        editEmail3.requestFocus();
                        editEmail3.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerEmail5 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Same back-step for field 5 into field 4.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editEmail5.getText().length() == 0) {
                        editEmail4.requestFocus();
                        editEmail4.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerEmail6 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Same back-step for field 6 into field 5; field 6 is the last field, so no watcher
            // moves focus past it.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editEmail6.getText().length() == 0) {
                        editEmail5.requestFocus();
                        editEmail5.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };

    TextWatcher textWatcherSms1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // SMS counterpart of the email watchers: one character in field 1 moves focus to field
            // 2. The consent fill in onActivityResult also relies on this chain.
            if (s.length() == 1) {
                editSms2.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherSms2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One character in SMS field 2 moves focus to field 3.
            if (s.length() == 1) {
                editSms3.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherSms3 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One character in SMS field 3 moves focus to field 4.
            if (s.length() == 1) {
                editSms4.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherSms4 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One character in SMS field 4 moves focus to field 5.
            if (s.length() == 1) {
                editSms5.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher textWatcherSms5 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One character in SMS field 5 moves focus to field 6.
            if (s.length() == 1) {
                editSms6.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    View.OnKeyListener keyListenerSms2 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // SMS counterpart of the email back-step: DEL on an empty field 2 focuses and clears
            // field 1 and consumes the key.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editSms2.getText().length() == 0) {
                        editSms1.requestFocus();
                        editSms1.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerSms3 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // DEL on an empty SMS field 3 focuses and clears field 2.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editSms3.getText().length() == 0) {
                        editSms2.requestFocus();
                        editSms2.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerSms4 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // DEL on an empty SMS field 4 focuses and clears field 3.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editSms4.getText().length() == 0) {
                        editSms3.requestFocus();
                        editSms3.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerSms5 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // DEL on an empty SMS field 5 focuses and clears field 4.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editSms5.getText().length() == 0) {
                        editSms4.requestFocus();
                        editSms4.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnKeyListener keyListenerSms6 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // DEL on an empty SMS field 6 focuses and clears field 5.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editSms6.getText().length() == 0) {
                        editSms5.requestFocus();
                        editSms5.setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    // </editor-fold>

    /* SMS CONSENT STUFF */
    private final BroadcastReceiver smsVerificationReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only a SUCCESS status changes anything, and other broadcasts are ignored. In
                    // consent mode the broadcast carries the consent screen, not the message: the
                    // text comes back with its result under REQUEST_SMS_CONSENT.
                    if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                        Bundle extras = intent.getExtras();
                        // The status is read from the broadcast extras before its code is checked.
                        Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                        if (smsRetrieverStatus.getStatusCode() == CommonStatusCodes.SUCCESS) {
                            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                            startActivityForResult(consentIntent, REQUEST_SMS_CONSENT);
                        }
                    }
                }
            };

    /**
     * Starts an SMS User Consent request and registers the receiver that gets its outcome. Passing
     * null as sender accepts a code SMS from any number. Both task listeners are empty, so the
     * start result has no effect here.
     */
    private void initRequestSmsVerification() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsUserConsent(null);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

        // The filter accepts only the SMS_RETRIEVED_ACTION broadcast, the one action
        // smsVerificationReceiver checks for.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The overload taking an export flag exists from API 33. The receiver is exported, as
        // Play services sends the broadcast from its own process, and SEND_PERMISSION limits the
        // sender to it on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }
}
