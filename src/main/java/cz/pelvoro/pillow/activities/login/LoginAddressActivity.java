/*
 * Collects the user's address as a step of the login flow and checks it with the server. The
 * caller's earlier choices arrive as intent extras, and the presence of the FORENAME extra marks
 * the longer flow that also carries name and phone. On continue, the extras and the validated
 * address are packed into a GwtXmlCreateOperator and sent asynchronously. Depending on the
 * returned code, the screen either shows an error and stays, or reports RESULT_OK, closes itself
 * and opens CheckEmailActivity with the same data. A RESULT_OK coming back from a screen this one
 * started is passed on the same way, so the chain of screens closes together.
 */
package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.address.AddressView;
import cz.pelvoro.pillow.models.address.GwtXmlParAddress;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.login.GwtXmlCreateOperator;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inherits the session timer and the shake-to-logout handling of LoginBaseActivity, which act only
 * while the user is flagged as logged in.
 */
public class LoginAddressActivity extends LoginBaseActivity {
    /**
     * Both newIntent overloads always write these four extra keys.
     */
    private static final String EMAIL ="email";
    private static final String ID = "id";
    private static final String PARTY_TYPE = "party_type";
    private static final String INSURANCE_COMPANY = "insurance_company";

    /**
     * Only the longer overload writes these keys, and hasExtra(FORENAME) is the test that tells
     * the two flows apart.
     */
    private static final String FORENAME = "forename";
    private static final String SURNAME = "surname";
    private static final String COMPANY_NAME = "company_name";
    private static final String PHONE_PREFIX = "phone_prefix";
    private static final String PHONE = "phone";

    @BindView(R.id.login_address_address)
    AddressView addressView;
    @BindView(R.id.login_address_progress)
    RelativeLayout progress;

    public static Intent newIntent(Context packageContext, String email, String id, String party_type, String insuranceCompany) {
        Intent intent = new Intent(packageContext, LoginAddressActivity.class);
        intent.putExtra(EMAIL, email);
        intent.putExtra(ID, id);
        intent.putExtra(PARTY_TYPE, party_type);
        intent.putExtra(INSURANCE_COMPANY, insuranceCompany);
        return intent;
    }

    /**
     * Delegates to the shorter overload and then adds the name and phone extras. Any of them may
     * be null, but putting FORENAME even with a null value still makes hasExtra(FORENAME) return
     * true.
     */
    public static Intent newIntent(Context packageContext, String email, String id, String party_type, String insuranceCompany,
                                   String forename, String surname, String companyName, String phonePrefix, String phone) {
        Intent intent = newIntent(packageContext, email, id, party_type, insuranceCompany);
        intent.putExtra(FORENAME, forename);
        intent.putExtra(SURNAME, surname);
        intent.putExtra(COMPANY_NAME, companyName);
        intent.putExtra(PHONE_PREFIX, phonePrefix);
        intent.putExtra(PHONE, phone);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_address);
        ButterKnife.bind(this);

        addressView.setProgress(progress);


        String insuranceCompany = getIntent().getStringExtra(INSURANCE_COMPANY);
        // With an insurance company id, the country is the STAT value of that company's entry in
        // the stored list of insurance companies; with a null id it falls back to the stored
        // company country.
        String country = insuranceCompany != null
                ? Prefs.getInsuranceCompanies(this).getEntryById(insuranceCompany).getStringValue("STAT") :
                Prefs.getCompanyCountry(this);
        addressView.setCountry(country);

        UIUtils.statusActionNavigationSoftColor(this);
    }

    @OnClick(R.id.login_address_continue)
    public void continueClick() {
        // Nothing is built or sent unless validation passes.
        if (addressView.validateAddress(this)) {
            String email = getIntent().getStringExtra(EMAIL);
            String id = getIntent().getStringExtra(ID);
            String party_type = getIntent().getStringExtra(PARTY_TYPE);
            String insuranceCompany = getIntent().getStringExtra(INSURANCE_COMPANY);

            final GwtXmlCreateOperator operator =
                    new GwtXmlCreateOperator(email, id, party_type, insuranceCompany);

            // Name and phone are added to the request only in the longer flow.
            if (getIntent().hasExtra(FORENAME)) {
                String forename = getIntent().getStringExtra(FORENAME);
                String surname = getIntent().getStringExtra(SURNAME);
                String companyName = getIntent().getStringExtra(COMPANY_NAME);
                String phonePrefix = getIntent().getStringExtra(PHONE_PREFIX);
                String phone = getIntent().getStringExtra(PHONE);
                operator.setNamePhone(forename, surname, companyName, phonePrefix, phone);
            }

            // Final so that the response callback can read the street, numbers, city, zip code and
            // country when it forwards them.
            final GwtXmlParAddress address = addressView.getAddress();
            operator.setAddress(address);

            // The overlay is shown before the request, and both onResponse and onFailure hide it
            // again.
            progress.setVisibility(View.VISIBLE);

            // The request runs asynchronously, and the click handler returns before either
            // callback runs.
            Api.getService(this).checkAddress(operator)
                    .enqueue(new Callback<ResponseCode>() {
                        @Override
                        public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                            progress.setVisibility(View.GONE);
                            // A successful HTTP response is handled by its code string. "ERROR"
                            // and "NO_ADDR" show different messages and keep the user here to
                            // correct the address, and any code other than the three tested leaves
                            // the screen unchanged.
                            if (response.isSuccessful()) {
                                ResponseCode code = response.body();
                                if (code.getCode().equals("ERROR")) {
                                    UIUtils.showError(LoginAddressActivity.this,
                                            R.string.control_please, R.string.error_address);
                                } else if (code.getCode().equals("NO_ADDR")) {
                                    UIUtils.showError(LoginAddressActivity.this,
                                            R.string.control_please, R.string.error_no_address);
                                } else if (code.getCode().equals("EMAIL")) {
                                    // The same FORENAME test chooses the CheckEmailActivity
                                    // overload, so the longer flow forwards name, phone and every
                                    // address part, while the shorter flow forwards only the four
                                    // basic values.
                                    if (getIntent().hasExtra(FORENAME)) {
                                        String forename = getIntent().getStringExtra(FORENAME);
                                        String surname = getIntent().getStringExtra(SURNAME);
                                        String companyName = getIntent().getStringExtra(COMPANY_NAME);
                                        String phone = getIntent().getStringExtra(PHONE);
                                        String phonePrefix = getIntent().getStringExtra(PHONE_PREFIX);

                                        // The result is set before finish() so that the activity
                                        // that started this one receives RESULT_OK, and the
                                        // check-email screen then takes this screen's place.
                                        setResult(RESULT_OK);
                                        finish();
                                        startActivity(CheckEmailActivity.newIntent(LoginAddressActivity.this, email, id,
                                                party_type, insuranceCompany, forename, surname,
                                                companyName, phonePrefix, phone,
                                                address.getStreet(), address.getLandRegistryNumber(), address.getHouseNumber(),
                                                address.getCity(), address.getZipCode(), address.getCountry()));
                                    } else {
                                        setResult(RESULT_OK);
                                        finish();
                                        startActivity(CheckEmailActivity.newIntent(LoginAddressActivity.this, email, id , party_type, insuranceCompany));
                                    }
                                }
                            } else {
                                // Responses that are not successful go to the shared handler
                                // instead of the code checks.
                                ApiUtils.checkForKnownErrors(LoginAddressActivity.this, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseCode> call, Throwable t) {
                            // Reached on network or conversion failure; after hiding the overlay,
                            // a generic request error is shown and the user may retry.
                            progress.setVisibility(View.GONE);
                            UIUtils.showError(LoginAddressActivity.this,
                                    R.string.error, R.string.error_request);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A screen started from here that ends with RESULT_OK closes this one too and passes
        // RESULT_OK up, so the flow unwinds as a whole. The super call also sets the base class
        // flag that lets the next resume skip its timeout check.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow behaves the same as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
