/*
 * Collects an email, a customer type, an identification number and, for new clients, an insurance
 * company; it validates them and sends them to the server through checkId, whose returned code
 * picks the next screen or error dialog. onCreate reads the NEW_USER and EMAIL extras and
 * configures the type spinner. The spinner's selection sets the shared type field, on which the
 * hint text, input type, validation, error text and party-type code all depend. The insurance
 * spinner is filled from the cached insurance companies, labelled with country names taken from
 * the cache or from a background fetch. Follow-up screens are started for a result, and any
 * RESULT_OK that comes back finishes this activity with RESULT_OK as well.
 */
package cz.pelvoro.pillow.activities.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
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
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.login.GwtXmlCreateOperator;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginEmailActivity extends LoginBaseActivity {
  public static final String NEW_USER = "new_user";
  public static final String EMAIL = "email";
  /**
   * Request codes for the follow-up screens; onActivityResult ignores which one returned and looks
   * only at the result code.
   */
  private static final int REQUEST_NAME = 100;
  private static final int REQUEST_ADDRESS = 101;
  private static final int REQUEST_EMAIL = 102;
  private static final int REQUEST_LOGIN = 103;
  /**
   * These values must match the positions in R.array.customer_type, because onItemSelected assigns
   * the selected position directly to type.
   */
  private static final int TYPE_RC = 0;
  private static final int TYPE_FOREIGNER = 1;
  private static final int TYPE_OSVC = 2;
  private static final int TYPE_COMPANY = 3;

  @BindView(R.id.login_email_type) Spinner spinnerType;
  @BindView(R.id.login_email_type_text) TextView textType;
  @BindView(R.id.login_email_email) EditText editEmail;
  @BindView(R.id.login_email_email_error) TextView textEmailError;
  @BindView(R.id.login_email_insurance) Spinner spinnerInsurance;
  @BindView(R.id.login_email_insurance_text) TextView textInsurance;
  @BindView(R.id.login_email_what) TextView textWhat;
  @BindView(R.id.login_email_number) EditText editNumber;
  @BindView(R.id.login_email_number_error) TextView textNumberError;
  @BindView(R.id.progress) RelativeLayout progress;

  /**
   * Defaults to true when the NEW_USER extra is missing.
   */
  boolean newUser;
  /**
   * Starts at TYPE_RC, the same as spinner position 0, before any selection callback has fired.
   */
  int type = TYPE_RC;

  public static Intent newIntent(Context context, boolean newUser) {
    Intent intent = new Intent(context, LoginEmailActivity.class);
    intent.putExtra(NEW_USER, newUser);
    return intent;
  }

  public static Intent newIntent(Context context, boolean newUser, String email) {
    Intent intent = new Intent(context, LoginEmailActivity.class);
    intent.putExtra(NEW_USER, newUser);
    intent.putExtra(EMAIL, email);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_login_email);
    ButterKnife.bind(this);
    UIUtils.statusActionNavigationSoftColor(this);

    // The field is configured for email entry with suggestions turned off.
    editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    if (getIntent().hasExtra(EMAIL)) {
      editEmail.setText(getIntent().getStringExtra(EMAIL));
    }

    newUser = getIntent().getBooleanExtra(NEW_USER, true);
    if (getSupportActionBar() != null) {
      setTitle(newUser ? R.string.new_client : R.string.find_existing);
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
    textType.setText(newUser ? R.string.new_client_type : R.string.agreement_like);
    spinnerType.setAdapter(ArrayAdapter.createFromResource(this, R.array.customer_type, R.layout.spinner_item_center));
    spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The type field is shared with numberFocus, isIdOk and find, so changing the type changes
        // how the existing number is judged.
        type = i;
        switch (type) {
          case TYPE_RC:
            textWhat.setText(R.string.enter_rc);
            editNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;

          case TYPE_FOREIGNER:
            textWhat.setText(R.string.enter_birthday);
            // TYPE_NULL brings up no keyboard; for foreigners the date is entered through the
            // picker opened in numberClick.
            editNumber.setInputType(InputType.TYPE_NULL);
            break;

          case TYPE_OSVC:
          case TYPE_COMPANY:
            textWhat.setText(R.string.enter_ico);
            editNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;
        }

        // A number that is already filled in is re-validated under the new type. An empty field is
        // passed with true as its validity flag, so it is not marked as an error.
        if (editNumber.getText().length() > 0) {
          numberFocus(false);
        } else {
          UIUtils.onSoftFocusLost(editNumber, textNumberError, true);
        }
      }

      @Override public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // For new users the cached countries are used. If none are cached, a fetch is started and the
    // spinner is filled at once with raw STAT codes, then filled again with country names when the
    // fetch succeeds.
    if (newUser) {
      GwtXmlCodelistEntries countries = Prefs.getCountries(this);
      if (countries == null) getCountries();
      setSpinnerInsurance(countries);
    } else {
      spinnerInsurance.setVisibility(View.GONE);
      textInsurance.setVisibility(View.GONE);
    }
  }

  /**
   * Position 0 is an empty entry meaning "not chosen". isInsuranceOk requires a position above 0,
   * and find subtracts 1 to index the company list: for example, position 3 maps to entry index 2.
   */
  private void setSpinnerInsurance(GwtXmlCodelistEntries data) {
    ArrayList<String> companies = new ArrayList<>();
    companies.add("");

    for (GwtXmlCodelistEntry company : Prefs.getInsuranceCompanies(this).getEntry()) {
      String stat = company.getStringValue("STAT");
      if (data != null) {
        // Each label is the POPIS value of the country whose id equals the company's STAT value;
        // without country data, the STAT value itself is shown.
        String stateName = data.getEntryById(stat).getStringValue("POPIS");
        companies.add(stateName);
      } else {
        companies.add(stat);
      }
    }
    String[] companies2 = companies.toArray(new String[]{});
    ArrayAdapter<String> strings = new ArrayAdapter<>(this, R.layout.spinner_item_center, companies2);
    spinnerInsurance.setAdapter(strings);
  }

  private void getCountries() {
    // Sends the stored countries header with the request, and on a successful response with a body
    // stores the response's ETag alongside the new country list.
    Api.getService(this).getCountries(Prefs.getCountriesHeader(this)).enqueue(new Callback<GwtXmlCodelistEntries>() {
      @Override public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
        if (response.isSuccessful()) {
          GwtXmlCodelistEntries countries = response.body();
          if (countries != null) {
            Prefs.setCountriesHeader(LoginEmailActivity.this, response.headers().get("ETag"));
            Prefs.setCountries(LoginEmailActivity.this, countries);
            setSpinnerInsurance(countries);
          }
        }
      }

      // Failures are ignored, so the spinner keeps showing STAT codes.
      @Override public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
        //No connection
      }
    });
  }

  @OnFocusChange(R.id.login_email_email) void emailFocus(boolean focus) {
    if (!focus) {
      UIUtils.onSoftFocusLost(editEmail, textEmailError, isEmailOk());
    }
  }

  /**
   * The error text is chosen for the current type before validation, so the message shown matches
   * the type being checked.
   */
  @OnFocusChange(R.id.login_email_number) void numberFocus(boolean focus) {
    if (!focus) {
      switch (type) {
        case TYPE_RC:
          textNumberError.setText(R.string.error_invalid_rc);
          break;

        case TYPE_FOREIGNER:
          textNumberError.setText(R.string.error_invalid_born);
          break;

        case TYPE_OSVC:
          textNumberError.setText(R.string.error_invalid_ico);
          break;

        case TYPE_COMPANY:
          textNumberError.setText(R.string.error_invalid_ico);
          break;
      }
      UIUtils.onSoftFocusLost(editNumber, textNumberError, isIdOk());
    }
  }

  @OnTextChanged(R.id.login_email_email) void emailChanged(CharSequence s, int start, int before, int count) {
    // Re-validates on each keystroke only while the field's tag is "E"; any other tag leaves
    // validation to focus loss.
    if ("E".equals(editEmail.getTag())) emailFocus(false);
  }

  @OnTextChanged(R.id.login_email_number) void numberChanged(CharSequence s, int start, int before, int count) {
    if ("E".equals(editNumber.getTag())) numberFocus(false);
  }

  boolean isEmailOk() {
    // Spaces are removed before checking, the same way find removes them before sending.
    return Utils.isEmailValid(editEmail.getText().toString().replace(" ", ""));
  }

  boolean isIdOk() {
    String number = editNumber.getText().toString();
    // Exactly one validator applies, selected by type; a type outside the four constants yields
    // false.
    return (type == TYPE_RC && Utils.isRCValid(number)) ||
            (type == TYPE_FOREIGNER && Utils.isBornValid(number)) ||
            ((type == TYPE_OSVC || type == TYPE_COMPANY) && Utils.isICOValid(number));
  }

  boolean isInsuranceOk() {
    return !newUser || spinnerInsurance.getSelectedItemPosition() > 0;
  }

  /**
   * Checks run in a fixed order (email, then number, then insurance). The first failing field gets
   * focus and, for email and number, its error shown, and nothing is sent.
   */
  @OnClick(R.id.login_email_confirm) public void find() {
    String email = editEmail.getText().toString().replace(" ", "");
    String id = editNumber.getText().toString();

    if (!isEmailOk()) {
      editEmail.requestFocus();
      emailFocus(false);
    } else if (!isIdOk()) {
      editNumber.requestFocus();
      numberFocus(false);
    } else if (!isInsuranceOk()) {
      spinnerInsurance.requestFocus();
    } else {
      // Existing users send a null insurance id. For new users the spinner position minus one
      // indexes the company list, because of the empty leading entry.
      String insuranceId = newUser ? Prefs.getInsuranceCompanies(this).getEntry().get(spinnerInsurance.getSelectedItemPosition() - 1).getId() : null;
      String partyType = "";
      switch (type) {
        case TYPE_RC:
          partyType = "FORC";
          break;
        case TYPE_FOREIGNER:
          partyType = "FODN";
          break;
        case TYPE_OSVC:
          partyType = "OSVC";
          break;
        case TYPE_COMPANY:
          partyType = "PO";
          break;
      }

      // A birth date typed as d.M.yyyy is sent as yyyyMMdd, so "5.3.1990" becomes "19900305". If
      // parsing fails, the exception is swallowed and the text is sent unchanged.
      if (type == TYPE_FOREIGNER) {
        try {
          String oldFormat = "d.M.yyyy";
          String newFormat = "yyyyMMdd";
          SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, Locale.getDefault());
          Date d = sdf.parse(id);
          sdf = new SimpleDateFormat(newFormat, Locale.getDefault());
          id = sdf.format(d);
        } catch (Exception ignore) {
        }
      }
      GwtXmlCreateOperator creator = new GwtXmlCreateOperator(email, id, partyType, insuranceId);

      progress.setVisibility(View.VISIBLE);

      // Copies that do not change, so the anonymous callback below can capture them.
      String finalId = id;
      String finalInsuranceId = insuranceId;
      String finalPartyType = partyType;
      Api.getService(this).checkId(creator).enqueue(new Callback<ResponseCode>() {
        @Override public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
          progress.setVisibility(View.GONE);
          if (response.isSuccessful()) {
            ResponseCode code = response.body();
            if (code != null) {
              String str = code.getCode();
              // Order matters: for an existing user, NO_NAME with party type PO opens the name
              // screen before the general NO_NAME error branch can match. A code that no branch
              // matches only hides the progress view.
              if (str.equals("ERROR")) {
                UIUtils.showError(LoginEmailActivity.this, R.string.control_please, R.string.error_not_found);
              } else if (str.equals("BANNED")) {
                UIUtils.showError(LoginEmailActivity.this, R.string.ouha, R.string.error_banned);
              } else if (str.equals("AGENT")) {
                String prefix = getString(Prefs.isCompanyPillowSk(LoginEmailActivity.this) ? R.string.web_sk : R.string.web_cz);
                // Every % in the agent error text is replaced with the web address string chosen
                // by the company setting.
                String error = getString(R.string.error_agent).replace("%", prefix);
                UIUtils.showError(LoginEmailActivity.this, R.string.ouha, error);
              } else if (!newUser && str.equals("NO_NAME") && finalPartyType.equals("PO")) {
                startActivityForResult(LoginNameActivity.newIntent(LoginEmailActivity.this, email, finalId, finalPartyType, finalInsuranceId), REQUEST_NAME);
              } else if (!newUser && (str.equals("NO_PHONE") || str.equals("NO_NAME") || str.equals("NO_ADDR"))) {
                UIUtils.showError(LoginEmailActivity.this, R.string.control_please, R.string.error_not_found_create);
              } else if (newUser && (str.equals("NO_NAME") || str.equals("NO_PHONE"))) {
                startActivityForResult(LoginNameActivity.newIntent(LoginEmailActivity.this, email, finalId, finalPartyType, finalInsuranceId), REQUEST_NAME);
              } else if (newUser && str.equals("NO_ADDR")) {
                startActivityForResult(LoginAddressActivity.newIntent(LoginEmailActivity.this, email, finalId, finalPartyType, finalInsuranceId), REQUEST_ADDRESS);
              } else if (str.equals("LOGIN")) {
                startActivityForResult(LoginPassActivity.newIntent(LoginEmailActivity.this), REQUEST_LOGIN);
              } else if (str.equals("EMAIL")) {
                // The activity finishes with RESULT_OK, then starts CheckEmailActivity as a normal
                // activity rather than for a result.
                setResult(RESULT_OK);
                finish();
                startActivity(CheckEmailActivity.newIntent(LoginEmailActivity.this, email, finalId, finalPartyType, finalInsuranceId));
              }
            }
          } else {
            try {
              // The error body is parsed as ResponseError JSON, and the three listed message codes
              // each select their own dialog text; any other code gets a generic error. Any
              // exception while reading or parsing falls back to ApiUtils.checkForKnownErrors.
              ResponseError error = new Gson().fromJson(response.errorBody().string(), ResponseError.class);
              if (error.getMsgCode().equals("621114")) {
                UIUtils.showError(LoginEmailActivity.this, R.string.control_please, R.string.error_some_filled_wrong);
              } else if (error.getMsgCode().equals("621142")) {
                UIUtils.showError(LoginEmailActivity.this, R.string.control_please, R.string.error_low_age_15);
              } else if (error.getMsgCode().equals("621143")) {
                UIUtils.showError(LoginEmailActivity.this, R.string.control_please, R.string.error_low_age_18);
              } else {
                UIUtils.showError(LoginEmailActivity.this, R.string.error, R.string.error_response);
              }
            } catch (Exception ignore) {
              ApiUtils.checkForKnownErrors(LoginEmailActivity.this, response);
            }
          }
        }

        @Override public void onFailure(Call<ResponseCode> call, Throwable t) {
          // Network or request failure: the progress view is hidden and a generic request error is
          // shown.
          progress.setVisibility(View.GONE);
          UIUtils.showError(LoginEmailActivity.this, R.string.error, R.string.error_request);
        }
      });
    }
  }

  @OnClick(R.id.login_email_number) void numberClick() {
    // The picker opens only for foreigners. It starts on the date already in the field when that
    // parses as d.M.yyyy, otherwise on today.
    if (type == TYPE_FOREIGNER) {
      Calendar c = Calendar.getInstance();
      String date = editNumber.getText().toString();
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
        Date thatDay = sdf.parse(date);
        c.setTime(thatDay);
      } catch (Exception ignore) {
      }
      new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
        @Override public void onDateSet(DatePicker datePicker, int year, int month, int day) {
          Calendar newDate = Calendar.getInstance();
          // Calendar months and DatePicker months are both zero-based, so month passes through
          // without adjustment.
          newDate.set(year, month, day);
          editNumber.setText(new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(newDate.getTime()));
        }
      }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A RESULT_OK from any child screen closes this screen with RESULT_OK too, passing success
    // back up the chain; other results leave it open.
    if (resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The Up button behaves like Back.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
