/*
 * Collects a forename, surname, optional company and phone number, while the email, id, party type
 * and insurance company arrive as intent extras. Each field is validated when it loses focus, and
 * while its tag equals "E" it is also revalidated on every text change. Continue checks the fields
 * in screen order. Once all pass, it asks the server whether the prefixed number is a mobile ("M")
 * number, and only then posts the collected data through checkNamePhone. The server's code either
 * shows an error, opens the address screen for a result, or finishes this screen and opens the
 * email check screen, and a RESULT_OK from the address screen also finishes this one.
 */
package cz.pelvoro.pillow.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.login.GwtXmlContactPointPhone;
import cz.pelvoro.pillow.models.login.GwtXmlCreateOperator;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginNameActivity extends LoginBaseActivity {
  /**
   * Extra keys written by newIntent and read back in onCreate, wantCompany and checkNamePhone.
   */
  private static final String EMAIL = "email";
  private static final String ID = "id";
  private static final String PARTY_TYPE = "party_type";
  private static final String INSURANCE_COMPANY = "insurance_company";

  /**
   * onActivityResult does not compare this code and reacts only to the result code.
   */
  private static final int REQUEST_ADDRESS = 100;

  @BindView(R.id.login_name_forename) EditText editForename;
  @BindView(R.id.login_name_forename_error) TextView textForenameError;
  @BindView(R.id.login_name_surname) EditText editSurname;
  @BindView(R.id.login_name_surname_error) TextView textSurnameError;
  @BindView(R.id.login_name_company_layout) LinearLayout layoutCompany;
  @BindView(R.id.login_name_company) EditText editCompany;
  @BindView(R.id.login_name_company_error) TextView textCompanyError;
  @BindView(R.id.login_name_phone) EditText editPhone;
  @BindView(R.id.login_name_phone_error) TextView textPhoneError;
  @BindView(R.id.login_name_prefix) Spinner spinnerPhonePrefix;
  @BindView(R.id.progress) RelativeLayout progress;

  /**
   * Any argument may be null; getStringExtra then returns null, which the equals checks below
   * treat as no match.
   */
  public static Intent newIntent(Context context, String email, String id, String partyType,
                                 String insuranceCompany) {
    Intent intent = new Intent(context, LoginNameActivity.class);
    intent.putExtra(EMAIL, email);
    intent.putExtra(ID, id);
    intent.putExtra(PARTY_TYPE, partyType);
    intent.putExtra(INSURANCE_COMPANY, insuranceCompany);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_name);
    ButterKnife.bind(this);

    UIUtils.statusActionNavigationSoftColor(this);

    // The company row appears only for the party types "PO" and "OSVC"; isCompanyOk returns true
    // otherwise, so a hidden field never blocks continue.
    if (wantCompany()) {
      layoutCompany.setVisibility(View.VISIBLE);
    } else {
      layoutCompany.setVisibility(View.GONE);
    }

    // The same array is indexed in continueClick, so a spinner position maps directly to the
    // prefix text sent to the server.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        R.array.country_phone_prefixes, R.layout.spinner_item_center);
    spinnerPhonePrefix.setAdapter(adapter);

    String insuranceCompany = getIntent().getStringExtra(INSURANCE_COMPANY);
    // These positions depend on the order of country_phone_prefixes: 37 is chosen when the extra
    // equals "PILLOW_SK", and 36 in every other case, including a missing extra.
    int indexSlovensko = 37;
    int indexCesko = 36;

    if ("PILLOW_SK".equals(insuranceCompany)) {
      spinnerPhonePrefix.setSelection(indexSlovensko);
    } else {
      spinnerPhonePrefix.setSelection(indexCesko);
    }
  }

  private boolean wantCompany() {
    // The extra is read on every call rather than cached.
    String partyType = getIntent().getStringExtra(PARTY_TYPE);
    return "PO".equals(partyType) || "OSVC".equals(partyType);
  }

  @OnFocusChange(R.id.login_name_forename) void forenameFocus(boolean hasFocus) {
    // Gaining focus does nothing; only losing it validates and updates the error view.
    if (!hasFocus) {
      // lost focus
      boolean isOk = isForenameOk();
      UIUtils.onSoftFocusLost(editForename, textForenameError, isOk);
    }
  }

  @OnFocusChange(R.id.login_name_surname) void surnameFocus(boolean hasFocus) {
    if (!hasFocus) {
      // lost focus
      boolean isOk = isSurnameOk();
      UIUtils.onSoftFocusLost(editSurname, textSurnameError, isOk);
    }
  }

  @OnFocusChange(R.id.login_name_company) void companyFocus(boolean hasFocus) {
    if (!hasFocus) {
      // lost focus
      boolean isOk = isCompanyOk();
      UIUtils.onSoftFocusLost(editCompany, textCompanyError, isOk);
    }
  }

  @OnFocusChange(R.id.login_name_phone) void phoneFocus(boolean hasFocus) {
    if (!hasFocus) {
      // lost focus
      boolean isOk = isPhoneOk();
      UIUtils.onSoftFocusLost(editPhone, textPhoneError, isOk);
    }
  }

  @OnTextChanged(R.id.login_name_forename) void forenameChanged(CharSequence s, int start, int before, int count) {
    // Calling the focus handler with false reuses the lost-focus validation without moving focus;
    // the other three text handlers follow the same pattern.
    if ("E".equals(editForename.getTag())) {
      // validate
      forenameFocus(false);
    }
  }

  @OnTextChanged(R.id.login_name_surname) void surnameChanged(CharSequence s, int start, int before, int count) {
    if ("E".equals(editSurname.getTag())) {
      // validate
      surnameFocus(false);
    }
  }

  @OnTextChanged(R.id.login_name_company) void companyChanged(CharSequence s, int start, int before, int count) {
    if ("E".equals(editCompany.getTag())) {
      // validate
      companyFocus(false);
    }
  }

  @OnTextChanged(R.id.login_name_phone) void phoneChanged(CharSequence s, int start, int before, int count) {
    if ("E".equals(editPhone.getTag())) {
      // validate
      phoneFocus(false);
    }
  }

  private boolean isForenameOk() {
    String forename = editForename.getText().toString();
    // Raw length with no trimming, so two spaces pass, while "A" (1 char) and 51 chars both fail.
    return forename.length() >= 2 && forename.length() <= 50;
  }

  private boolean isSurnameOk() {
    String surname = editSurname.getText().toString();
    return surname.length() >= 2 && surname.length() <= 50;
  }

  private boolean isCompanyOk() {
    if (!wantCompany()) return true;
    String company = editCompany.getText().toString();
    return company.length() >= 2 && company.length() <= 255;
  }

  private boolean isPhoneOk() {
    String phone = editPhone.getText().toString();
    // Any non-empty text passes; whether the number is a mobile number is decided by the server in
    // continueClick.
    return phone.length() > 0;
  }

  @OnClick(R.id.login_name_continue) public void continueClick() {
    // some things must be filled, let's check
    String forename = editForename.getText().toString();
    String surname = editSurname.getText().toString();
    String phone = editPhone.getText().toString();
    String company = editCompany.getText().toString();
    int selected = spinnerPhonePrefix.getSelectedItemPosition();
    // The prefix is read before validation, by the spinner's current position in the same array
    // that fills the spinner.
    String phonePrefix = getResources().getStringArray(R.array.country_phone_prefixes)[selected];

    // Only the first failing field, in screen order, gets focus and an error; later fields are not
    // checked until it is fixed.
    if (!isForenameOk()) {
      editForename.requestFocus();
      forenameFocus(false);
    } else if (!isSurnameOk()) {
      editSurname.requestFocus();
      surnameFocus(false);
    } else if (!isCompanyOk()) {
      editCompany.requestFocus();
      companyFocus(false);
    } else if (!isPhoneOk()) {
      editPhone.requestFocus();
      phoneFocus(false);
    } else {
      // Prefix and number are joined with no separator, e.g. prefix "P" and phone "123" give
      // "P123".
      String phoneFull = phonePrefix + phone;
      // all OK, run request
      progress.setVisibility(View.VISIBLE);

      // The anonymous callback needs effectively final copies, and the onResponse local named
      // phone would otherwise hide the typed number.
      final String finalPhone = phone;
      final String finalForename = forename;
      final String finalSurname = surname;
      final String finalCompany = company;
      final String finalPhonePrefix = phonePrefix;

      Callback<GwtXmlContactPointPhone> callback = new Callback<GwtXmlContactPointPhone>() {
        @Override public void onResponse(Call<GwtXmlContactPointPhone> call,
                                         Response<GwtXmlContactPointPhone> response) {
          progress.setVisibility(View.GONE);
          if (response.isSuccessful()) {
            GwtXmlContactPointPhone phone = response.body();
            String phoneType = phone.getType();
            // Only type "M" continues; any other type shows the mobile-phone error and returns
            // focus to the phone field.
            if (phoneType.equals("M")) {
              checkNamePhone(
                  finalForename,
                  finalSurname,
                  finalCompany,
                  finalPhonePrefix,
                  finalPhone);
            } else {
              UIUtils.showError(LoginNameActivity.this, R.string.control_please, R.string.error_mobile_phone);
              editPhone.requestFocus();
            }
          } else {
            int code = response.code();
            // A 400 is reported as the same mobile-phone error, and other codes go to the shared
            // handler; focus returns to the phone field in both cases.
            if (code == 400) {
              UIUtils.showError(LoginNameActivity.this, R.string.control_please, R.string.error_mobile_phone);
            } else {
              ApiUtils.checkForKnownErrors(LoginNameActivity.this, response);
            }
            editPhone.requestFocus();
          }
        }

        @Override public void onFailure(Call<GwtXmlContactPointPhone> call, Throwable t) {
          progress.setVisibility(View.GONE);
          UIUtils.showError(LoginNameActivity.this, R.string.error, R.string.error_request);
        }
      };

      // Only the combined number is checked here, while checkNamePhone later receives the prefix
      // and number separately.
      Api.getService(this).isPhoneValid(phoneFull).enqueue(callback);
    }
  }

  /**
   * Uses the values captured when continue was pressed, not the fields' current text, together
   * with the four intent extras.
   */
  private void checkNamePhone(final String forename, final String surname, final String company,
                              final String phonePrefix, final String phone) {
    String email = getIntent().getStringExtra(EMAIL);
    String id = getIntent().getStringExtra(ID);
    String partyType = getIntent().getStringExtra(PARTY_TYPE);
    String insuranceCompany = getIntent().getStringExtra(INSURANCE_COMPANY);
    GwtXmlCreateOperator operator =
        new GwtXmlCreateOperator(email, id, partyType, insuranceCompany);
    operator.setNamePhone(forename, surname, company, phonePrefix, phone);
    // all OK, run request
    progress.setVisibility(View.VISIBLE);

    Api.getService(this).checkNamePhone(operator).enqueue(new Callback<ResponseCode>() {
      @Override public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
        progress.setVisibility(View.GONE);
        if (response.isSuccessful()) {
          ResponseCode responseCode = response.body();
          // The codes are compared in sequence; any unlisted code only hides the progress overlay.
          if (responseCode.getCode().equals("PHONE_NO_MATCH")) {
            UIUtils.showError(LoginNameActivity.this, R.string.control_please, R.string.error_phone);
          } else if (responseCode.getCode().equals("NAME_NO_MATCH")) {
            UIUtils.showError(LoginNameActivity.this, R.string.control_please, R.string.error_name);
          } else if (responseCode.getCode().equals("NO_ADDRESS")) {
            // start LoginAddressActivity
            startActivityForResult(LoginAddressActivity.newIntent(LoginNameActivity.this,
                email, id, partyType, insuranceCompany, forename, surname, company, phonePrefix,
                phone), REQUEST_ADDRESS);
          } else if (responseCode.getCode().equals("EMAIL")) {
            // everything is fine, go check email
            setResult(Activity.RESULT_OK);
            // The result is set and the screen finished before starting the email check, so the
            // caller receives RESULT_OK and this screen leaves the back stack.
            finish();
            startActivity(CheckEmailActivity.newIntent(LoginNameActivity.this, email, id,
                partyType, insuranceCompany, forename, surname, company, phonePrefix, phone));
          }
        } else {
          try {
            // If reading or parsing the error body throws, or msgCode is null and equals throws,
            // the catch hands the response to the shared known-error handling.
            ResponseError responseError =
                new Gson().fromJson(response.errorBody().string(), ResponseError.class);
            String msgCode = responseError.getMsgCode();
            if (msgCode.equals("621115")) {
              // name and phone not valid
              UIUtils.showError(LoginNameActivity.this, R.string.control_please, R.string.error_name_phone);
            } else {
              UIUtils.showError(LoginNameActivity.this, R.string.error, R.string.error_response);
            }
          } catch (Exception e) {
            ApiUtils.checkForKnownErrors(LoginNameActivity.this, response);
          }
        }
      }

      @Override public void onFailure(Call<ResponseCode> call, Throwable t) {
        progress.setVisibility(View.GONE);
        UIUtils.showError(LoginNameActivity.this, R.string.error, R.string.error_request);
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the address screen is started for a result here; its RESULT_OK is passed upward so the
    // whole login chain unwinds.
    if (resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK);
      finish();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow behaves exactly like the back button.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
