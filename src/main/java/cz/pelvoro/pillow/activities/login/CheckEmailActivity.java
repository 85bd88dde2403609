/*
 * Rebuilds the registration data from intent extras in onCreate, then runs a two-stage code check
 * whose stage is held in the step field. Each stage sends a code, waits for the user to fill the
 * six boxes and press continue, and then checks the code. A rejected check goes through fail,
 * which can resend the code for the current stage or clear the boxes. The one operator object is
 * filled along the way with the typed or hashed e-mail code and then the SMS code, and its final
 * state is handed to the next screen. The progress overlay is shown before each request and hidden
 * in each of its callbacks.
 */
package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.login.GwtXmlCreateOperator;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration step that proves the e-mail address and, when the name screen gave one, the mobile
 * phone. The data collected by the previous screens is rebuilt into one GwtXmlCreateOperator. A
 * code is sent to the e-mail (sendEmailAuthToken) and checked (checkEmailAuthToken); a phone typed
 * on the name screen is then proven the same way in the same six boxes (sendSmsAuthToken,
 * checkSmsAuthToken). The consent switch must be on to continue. The verified operator goes on to
 * LoginCreateActivity.
 */
public class CheckEmailActivity extends LoginBaseActivity {
    /**
     * Extra keys. The newIntent overloads are nested, so an intent that holds a later group always
     * holds the earlier groups too; onCreate therefore tests only FORENAME and STREET.
     */
    private static final String EMAIL = "email";
    private static final String ID = "id";
    private static final String PARTY_TYPE = "party_type";
    private static final String INSURANCE_COMPANY = "insurance_company";

    private static final String FORENAME = "forename";
    private static final String SURNAME = "surname";
    private static final String COMPANY_NAME = "company_name";
    private static final String PHONE_PREFIX = "phone_prefix";
    private static final String PHONE = "phone";

    private static final String STREET = "street";
    private static final String LAND_REGISTRY_NUMBER = "land_registry_number";
    private static final String HOUSE_NUMBER = "house_number";
    private static final String CITY = "city";
    private static final String ZIP_CODE = "zip_code";
    private static final String COUNTRY = "country";

    /**
     * The boxes first take the e-mail code, then the SMS code.
     */
    private static final int STEP_EMAIL = 0;
    private static final int STEP_SMS = 1;

    @BindView(R.id.check_email_code1)
    EditText editCode1;
    @BindView(R.id.check_email_code2)
    EditText editCode2;
    @BindView(R.id.check_email_code3)
    EditText editCode3;
    @BindView(R.id.check_email_code4)
    EditText editCode4;
    @BindView(R.id.check_email_code5)
    EditText editCode5;
    @BindView(R.id.check_email_code6)
    EditText editCode6;
    @BindView(R.id.check_email_agree)
    SwitchCompat switchAgree;
    @BindView(R.id.check_email_label)
    TextView textLabel;
    @BindView(R.id.check_email_code)
    LinearLayout layoutCode;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Request body for all the code calls: onCreate builds it, cont and hashEmailToken write codes
     * into it, and createLogin passes it on with those codes.
     */
    private GwtXmlCreateOperator operator;
    private EditText[] editCodes;
    /**
     * Only emailChecked moves this from STEP_EMAIL to STEP_SMS; cont and the resend button in fail
     * read it to choose which request to send.
     */
    private int step = STEP_EMAIL;

    /**
     * Identification only: the server already knows the name, phone and address.
     */
    public static Intent newIntent(Context context, String email, String id, String partyType, String insuranceCompany) {
        Intent intent = new Intent(context, CheckEmailActivity.class);
        intent.putExtra(EMAIL, email);
        intent.putExtra(ID, id);
        intent.putExtra(PARTY_TYPE, partyType);
        intent.putExtra(INSURANCE_COMPANY, insuranceCompany);
        return intent;
    }

    /**
     * Adds the name and phone entered in LoginNameActivity. FORENAME is always written, so its
     * presence marks this form.
     */
    public static Intent newIntent(Context context, String email, String id, String partyType, String insuranceCompany,
                                   String forename, String surname, String companyName, String phonePrefix, String phone) {
        Intent intent = newIntent(context, email, id, partyType, insuranceCompany);
        intent.putExtra(FORENAME, forename);
        intent.putExtra(SURNAME, surname);
        intent.putExtra(COMPANY_NAME, companyName);
        intent.putExtra(PHONE_PREFIX, phonePrefix);
        intent.putExtra(PHONE, phone);
        return intent;
    }

    /**
     * Adds the address entered in LoginAddressActivity, in the order of
     * GwtXmlCreateOperator.setAddress.
     */
    public static Intent newIntent(Context context, String email, String id, String partyType, String insuranceCompany,
                                   String forename, String surname, String companyName, String phonePrefix, String phone,
                                   String street, String landRegistryNumber, String houseNumber, String city, String zipCode, String country) {
        Intent intent = newIntent(context, email, id, partyType, insuranceCompany, forename, surname, companyName, phonePrefix, phone);
        intent.putExtra(STREET, street);
        intent.putExtra(LAND_REGISTRY_NUMBER, landRegistryNumber);
        intent.putExtra(HOUSE_NUMBER, houseNumber);
        intent.putExtra(CITY, city);
        intent.putExtra(ZIP_CODE, zipCode);
        intent.putExtra(COUNTRY, country);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        ButterKnife.bind(this);

        UIUtils.statusActionNavigationSoftColor(this);

        Intent intent = getIntent();
        operator = new GwtXmlCreateOperator(intent.getStringExtra(EMAIL), intent.getStringExtra(ID),
                intent.getStringExtra(PARTY_TYPE), intent.getStringExtra(INSURANCE_COMPANY));
        // setNamePhone and setAddress run only when the intent came from the matching newIntent
        // overload, so the shortest overload leaves both unset.
        if (intent.hasExtra(FORENAME)) {
            operator.setNamePhone(intent.getStringExtra(FORENAME), intent.getStringExtra(SURNAME),
                    intent.getStringExtra(COMPANY_NAME), intent.getStringExtra(PHONE_PREFIX), intent.getStringExtra(PHONE));
        }
        if (intent.hasExtra(STREET)) {
            operator.setAddress(intent.getStringExtra(STREET), intent.getStringExtra(LAND_REGISTRY_NUMBER),
                    intent.getStringExtra(HOUSE_NUMBER), intent.getStringExtra(CITY), intent.getStringExtra(ZIP_CODE),
                    intent.getStringExtra(COUNTRY));
        }

        // This order sets both the focus chain in initCodeBoxes and the digit order in getCode.
        editCodes = new EditText[]{editCode1, editCode2, editCode3, editCode4, editCode5, editCode6};
        initCodeBoxes();

        textLabel.setText(getString(R.string.enter_email_code) + "\n" + operator.getEmail());
        // The first code is requested as soon as the screen is created, so recreating the activity
        // sends a new e-mail code.
        sendEmailToken();
    }

    /**
     * A typed digit moves to the next box, and delete in an empty box clears the previous one and
     * moves there, as in AuthorizeActivity.
     */
    private void initCodeBoxes() {
        for (int i = 0; i < editCodes.length; i++) {
            // Box 1 has no previous box and box 6 has no next one, so only boxes 1 to 5 get the
            // watcher and only boxes 2 to 6 get the key listener.
            final EditText previous = i > 0 ? editCodes[i - 1] : null;
            final EditText next = i < editCodes.length - 1 ? editCodes[i + 1] : null;
            final EditText box = editCodes[i];
            if (next != null) {
                box.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Focus moves only when the box holds exactly one character: typing 7 into
                        // the empty third box focuses the fourth, while clearing a box leaves
                        // focus where it is.
                        if (s.length() == 1) {
                            next.requestFocus();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
            if (previous != null) {
                box.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        // Only the key-down of delete in a box that is already empty is taken, and
                        // returning true consumes it; delete in a filled box returns false and
                        // erases its digit as usual.
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                                && box.getText().length() == 0) {
                            previous.requestFocus();
                            previous.setText("");
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        editCode1.requestFocus();
    }

    /**
     * Runs whenever a stage starts over: before the SMS stage, after a wrong code and before a
     * resend.
     */
    private void clearCode() {
        for (EditText box : editCodes) {
            box.setText("");
        }
        editCode1.requestFocus();
    }

    /**
     * Joins the boxes in order, and an empty box adds nothing, so boxes holding 1,2,3,empty,5,6
     * give the five-character 12356, which cont rejects.
     */
    private String getCode() {
        StringBuilder code = new StringBuilder();
        for (EditText box : editCodes) {
            code.append(box.getText());
        }
        return code.toString();
    }

    @OnClick(R.id.check_email_continue)
    void cont() {
        String code = getCode();
        // Consent is checked before completeness, and its error names the switch by the switch's
        // own label; the code is written into the operator field for the current step before the
        // check is sent.
        if (!switchAgree.isChecked()) {
            UIUtils.showError(this, R.string.control_please, switchAgree.getText().toString());
        } else if (code.length() != editCodes.length) {
            UIUtils.showError(this, R.string.control_please, R.string.error_invalid_code_2);
        } else if (step == STEP_EMAIL) {
            operator.setAuthCodeEmail(code);
            checkEmailToken();
        } else {
            operator.setAuthCodeSms(code);
            checkSmsToken();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="API CALLS">
    private void sendEmailToken() {
        // Success needs nothing further, because the user now types the mailed code and presses
        // continue; an error status, including an expired code, goes through CodeCallback to fail.
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).sendEmailAuthToken(operator).enqueue(new CodeCallback() {
            @Override
            void onOk(ResponseCode code) {
            }
        });
    }

    private void checkEmailToken() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).checkEmailAuthToken(operator).enqueue(new CodeCallback() {
            @Override
            void onOk(ResponseCode code) {
                // The hash is fetched only after the server has accepted the typed e-mail code.
                hashEmailToken();
            }
        });
    }

    /**
     * Once the e-mail code is accepted, the server's hash of the e-mail token stands for the typed
     * code in the later requests. When the server gives none, the typed code stays.
     */
    private void hashEmailToken() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).hashEmailAuthToken(operator.getEmail()).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                progress.setVisibility(View.GONE);
                // An error status, an empty body or a blank code all keep the typed code in the
                // operator; in every case the flow goes on to emailChecked.
                if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getCode())) {
                    operator.setAuthCodeEmail(response.body().getCode());
                }
                emailChecked();
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // A network failure here does not stop registration either: the typed code stays
                // and the flow goes on.
                emailChecked();
            }
        });
    }

    /**
     * A phone typed on the name screen is new to the insurer and is proven by SMS. A client found
     * by e-mail and identifier alone has its phone on file, so the e-mail code is enough.
     */
    private void emailChecked() {
        // hasExtra tests the key, not the value, and any intent built by a name-form newIntent
        // carries PHONE, even when it holds null.
        if (getIntent().hasExtra(PHONE)) {
            // Order matters: step is switched before the boxes are cleared and the SMS is sent, so
            // from here on a continue press or a resend from fail works on the SMS code.
            step = STEP_SMS;
            clearCode();
            textLabel.setText(getString(R.string.enter_mobile_code) + "\n"
                    + getIntent().getStringExtra(PHONE_PREFIX) + getIntent().getStringExtra(PHONE));
            sendSmsToken();
        } else {
            createLogin();
        }
    }

    /**
     * Both proofs are done, so this screen is left for good.
     */
    private void createLogin() {
        // Calling finish first keeps this screen from being returned to with back from
        // LoginCreateActivity.
        finish();
        startActivity(LoginCreateActivity.newIntent(this, operator));
    }

    private void sendSmsToken() {
        // Sent with the operator, which by now carries the accepted e-mail code or the server's
        // hash of it.
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).sendSmsAuthToken(operator).enqueue(new CodeCallback() {
            @Override
            void onOk(ResponseCode code) {
            }
        });
    }

    private void checkSmsToken() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).checkSmsAuthToken(operator).enqueue(new CodeCallback() {
            @Override
            void onOk(ResponseCode code) {
                // Reached only after both codes have been accepted.
                createLogin();
            }
        });
    }
    // </editor-fold>

    /**
     * Shared handling of the four code calls: progress is hidden, a 2xx answer goes to onOk and
     * anything else to fail.
     */
    private abstract class CodeCallback implements Callback<ResponseCode> {
        /**
         * The body can be null on a 2xx answer; none of the onOk bodies here read it.
         */
        abstract void onOk(ResponseCode code);

        @Override
        public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
            progress.setVisibility(View.GONE);
            // Any non-2xx answer, including an expired or wrong code, goes to fail; a transport
            // error only shows a general message and leaves the step and the boxes as they are.
            if (response.isSuccessful()) {
                onOk(response.body());
            } else {
                fail(response);
            }
        }

        @Override
        public void onFailure(Call<ResponseCode> call, Throwable t) {
            progress.setVisibility(View.GONE);
            UIUtils.showError(CheckEmailActivity.this, R.string.error, R.string.error_request);
        }
    }

    /**
     * The message codes are those AuthorizeActivity knows: an expired code offers a new one for the
     * current step, a wrong code clears the boxes.
     */
    private void fail(Response response) {
        try {
            // Any exception while reading or parsing the error body, such as a missing body or
            // text that is not JSON, falls to the catch and the shared handler; a null message
            // code matches no branch and also ends in the shared handler.
            String msg = new Gson().fromJson(response.errorBody().string(), ResponseError.class).getMsgCode();
            if ("210646".equals(msg) || "621120".equals(msg)) {
                // The dialog cannot be cancelled, so the user must either leave the screen or ask
                // for a new code for the step now in force.
                new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.error_code_time).setCancelable(false)
                        .setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setPositiveButton(R.string.resend_code, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCode();
                                if (step == STEP_EMAIL) {
                                    sendEmailToken();
                                } else {
                                    sendSmsToken();
                                }
                            }
                        }).show();
            } else if ("210647".equals(msg) || "210648".equals(msg) || "621121".equals(msg)) {
                // A wrong code keeps the current step, and the emptied boxes wait for another try
                // at the same code.
                UIUtils.showError(this, R.string.control_please, R.string.error_invalid_code_2);
                clearCode();
            } else {
                ApiUtils.checkForKnownErrors(this, response);
            }
        } catch (Exception e) {
            ApiUtils.checkForKnownErrors(this, response);
        }
    }
}
