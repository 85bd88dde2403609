/*
 * Recovery screen for users who cannot log in, with three panels picked by a segmented toggle:
 * reset a password by email, a PIN section, and recover a login name from email plus a customer
 * identifier. Each input is checked when it loses focus, and is checked again while typing once it
 * carries the "E" tag. The send actions validate first, then call the Api service asynchronously
 * and show the progress overlay until the callback. Responses are turned into dialogs or error
 * messages, and the customer type chosen in the spinner sets how the identifier is entered,
 * checked and sent.
 */
package cz.pelvoro.pillow.activities.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginTroublesActivity extends LoginBaseActivity{
	private final static String IS_AUTHORIZED = "is_authorized";

	/**
	 * These values match spinner positions, because onItemSelected stores the position straight
	 * into type, so the order of R.array.customer_type must stay in step with them.
	 */
	private static final int TYPE_RC = 0;
	private static final int TYPE_FOREIGNER = 1;
	private static final int TYPE_OSVC = 2;
	private static final int TYPE_COMPANY = 3;

	@BindView(R.id.login_troubles_password) Button buttonPassword;
	@BindView(R.id.login_troubles_pin) Button buttonPin;
	@BindView(R.id.login_troubles_name) Button buttonName;
	@BindView(R.id.login_troubles_password_layout) LinearLayout passwordLayout;
	@BindView(R.id.login_troubles_pin_layout) LinearLayout pinLayout;
	@BindView(R.id.login_troubles_name_layout) LinearLayout nameLayout;
	@BindView(R.id.login_troubles_password_email) EditText editPasswordEmail;
	@BindView(R.id.login_troubles_password_email_error) TextView textPasswordEmailError;
	@BindView(R.id.login_troubles_name_type) Spinner spinnerType;
	@BindView(R.id.login_troubles_name_what) TextView textWhat;
	@BindView(R.id.login_troubles_name_email) EditText editNameEmail;
	@BindView(R.id.login_troubles_name_email_error) TextView textNameEmailError;
	@BindView(R.id.login_troubles_name_id) EditText editNameId;
	@BindView(R.id.login_troubles_name_id_error) TextView textNameIdError;
	@BindView(R.id.progress) RelativeLayout progress;

	/**
	 * Defaults to TYPE_RC, so validation works before the spinner reports its first selection.
	 */
	private int type = TYPE_RC;

	public static Intent newIntent(Context packageContext) {
		return new Intent(packageContext, LoginTroublesActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_troubles);
		// Binding has to happen before any bound view is touched below, or the fields would still
		// be null.
		ButterKnife.bind(this);
		UIUtils.statusActionNavigationSoftColor(this);

		// Suggestions are turned off on both email fields so the keyboard does not autocorrect
		// addresses.
		editNameEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		editPasswordEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		// Makes the password panel the one shown first.
		showPassword();

		spinnerType.setAdapter(ArrayAdapter.createFromResource(this, R.array.customer_type, R.layout.spinner_item_center));
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// From here the position drives the prompt text, the id keyboard, the error text
				// and the validation in isNameIdOk.
				type = position;
				switch (type) {
					case TYPE_RC:
						textWhat.setText(R.string.enter_rc);
						editNameId.setInputType(InputType.TYPE_CLASS_NUMBER);
						break;

					case TYPE_FOREIGNER:
						textWhat.setText(R.string.enter_birthday);
						// date is picked via dialog, no keyboard
						editNameId.setInputType(InputType.TYPE_NULL);
						break;

					case TYPE_OSVC:
					case TYPE_COMPANY:
						textWhat.setText(R.string.enter_ico);
						editNameId.setInputType(InputType.TYPE_CLASS_NUMBER);
						break;
				}
				// Re-checks a non-empty id under the newly chosen type; an empty field is passed
				// with ok set to true so it is not flagged just because the type changed.
				if (editNameId.getText().length() > 0)
					nameIdFocus(false);
				else
					UIUtils.onSoftFocusLost(editNameId, textNameIdError, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The three show methods form one toggle: each makes exactly one layout visible and gives its
	 * button the selected colour and drawable (left, middle or right variant) while resetting the
	 * other two.
	 */
	@OnClick(R.id.login_troubles_password)
	public void showPassword() {
		nameLayout.setVisibility(View.GONE);
		pinLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.VISIBLE);

		buttonPassword.setTextColor(ContextCompat.getColor(this, R.color.textToggleSel));
		buttonPin.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
		buttonName.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));

		buttonPassword.setBackgroundResource(R.drawable.toggle_sel_left);
		buttonPin.setBackgroundResource(R.drawable.toggle_unsel);
		buttonName.setBackgroundResource(R.drawable.toggle_unsel_right);
	}

	@OnClick(R.id.login_troubles_pin)
	public void showPin() {
		nameLayout.setVisibility(View.GONE);
		pinLayout.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.GONE);

		buttonPassword.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
		buttonPin.setTextColor(ContextCompat.getColor(this, R.color.textToggleSel));
		buttonName.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));

		buttonPassword.setBackgroundResource(R.drawable.toggle_unsel_left);
		buttonPin.setBackgroundResource(R.drawable.toggle_sel);
		buttonName.setBackgroundResource(R.drawable.toggle_unsel_right);
	}

	@OnClick(R.id.login_troubles_name)
	public void showName() {
		nameLayout.setVisibility(View.VISIBLE);
		pinLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);

		buttonPassword.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
		buttonPin.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
		buttonName.setTextColor(ContextCompat.getColor(this, R.color.textToggleSel));

		buttonPassword.setBackgroundResource(R.drawable.toggle_unsel_left);
		buttonPin.setBackgroundResource(R.drawable.toggle_unsel);
		buttonName.setBackgroundResource(R.drawable.toggle_sel_right);
	}

	/**
	 * The email and id fields are only validated when focus leaves, not when it arrives.
	 */
	@OnFocusChange(R.id.login_troubles_password_email)
	void passwordEmailFocus(boolean hasFocus) {
		if (!hasFocus) {
			UIUtils.onSoftFocusLost(editPasswordEmail, textPasswordEmailError, isPasswordEmailOk());
		}
	}

	@OnFocusChange(R.id.login_troubles_name_email)
	void nameEmailFocus(boolean hasFocus) {
		if (!hasFocus) {
			UIUtils.onSoftFocusLost(editNameEmail, textNameEmailError, isNameEmailOk());
		}
	}

	/**
	 * The error text is set to match the current type before the check, so the message shown
	 * always fits the kind of identifier expected.
	 */
	@OnFocusChange(R.id.login_troubles_name_id)
	void nameIdFocus(boolean hasFocus) {
		if (!hasFocus) {
			switch (type) {
				case TYPE_RC:
					textNameIdError.setText(R.string.error_invalid_rc);
					break;

				case TYPE_FOREIGNER:
					textNameIdError.setText(R.string.error_invalid_born);
					break;

				case TYPE_OSVC:
					textNameIdError.setText(R.string.error_invalid_ico);
					break;

				case TYPE_COMPANY:
					textNameIdError.setText(R.string.error_invalid_ico);
					break;
			}
			UIUtils.onSoftFocusLost(editNameId, textNameIdError, isNameIdOk());
		}
	}

	/**
	 * Typing only re-runs validation on a field whose tag is "E"; on an untagged field, changes
	 * are ignored until focus leaves.
	 */
	@SuppressWarnings("unused")
	@OnTextChanged(R.id.login_troubles_password_email)
	void passwordEmailChanged(CharSequence s, int start, int before, int count) {
		if ("E".equals(editPasswordEmail.getTag())) {
			passwordEmailFocus(false);
		}
	}

	@SuppressWarnings("unused")
	@OnTextChanged(R.id.login_troubles_name_email)
	void nameEmailChanged(CharSequence s, int start, int before, int count) {
		if ("E".equals(editNameEmail.getTag())) {
			nameEmailFocus(false);
		}
	}

	@SuppressWarnings("unused")
	@OnTextChanged(R.id.login_troubles_name_id)
	void nameIdChanged(CharSequence s, int start, int before, int count) {
		if ("E".equals(editNameId.getTag())) {
			nameIdFocus(false);
		}
	}

	boolean isPasswordEmailOk() {
		String email = editPasswordEmail.getText().toString();
		return Utils.isEmailValid(email);
	}

	boolean isNameEmailOk() {
		String email = editNameEmail.getText().toString();
		return Utils.isEmailValid(email);
	}

	boolean isNameIdOk() {
		String id = editNameId.getText().toString();

		// Company and OSVC ids are checked only for length: "12345678" passes and "1234567" fails,
		// with no check of the digits themselves.
		return ((type == TYPE_RC && Utils.isRCValid(id))
				|| (type == TYPE_FOREIGNER && Utils.isBornValid(id))
				|| ((type == TYPE_COMPANY || type == TYPE_OSVC) && id.length() == 8));
	}

	/**
	 * Sends a login-name recovery request; the email is final because the callback reads it after
	 * this method has returned.
	 */
	@OnClick(R.id.login_troubles_name_send)
	public void sendName() {
		final String email = editNameEmail.getText().toString();
		String id = editNameId.getText().toString();

		// Email is checked before the id, and the first invalid field gets focus and its error,
		// with no request sent.
		if (!isNameEmailOk()) {
			editNameEmail.requestFocus();
			nameEmailFocus(false);
			return;
		}

		if (!isNameIdOk()) {
			editNameId.requestFocus();
			nameIdFocus(false);
			return;
		}

		if (type == TYPE_FOREIGNER) { // prevodime datum z DD.MM.YYYY
			try {
				// Example: "5.3.1990" parses and is reformatted to "900305", then "0000" is
				// appended, giving "9003050000"; if parsing throws, the id is sent as typed.
				SimpleDateFormat sdfBefore = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
				Date date = sdfBefore.parse(id);
				SimpleDateFormat sdfAfter = new SimpleDateFormat("yyMMdd", Locale.getDefault());
				id = sdfAfter.format(date) + "0000";
			} catch (Exception ignored) {
			}
		}

		// The overlay is hidden again on both the response and the failure path.
		progress.setVisibility(View.VISIBLE);
		Api
				.getService(this)
				.lostLogin(email, id)
				.enqueue(new Callback<ResponseCode>() {
					@Override
					public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
						progress.setVisibility(View.GONE);

						// A successful call with a null body shows nothing beyond hiding the
						// progress.
						if (response.isSuccessful()) {
							ResponseCode responseCode = response.body();
							if (responseCode != null) {
								if (responseCode.getCode().equals("NOT_FOUND")) {
									UIUtils.showError(LoginTroublesActivity.this, R.string.control_please, R.string.error_email_id_not_found);
								} else {
									nameSent(responseCode.getCode());
								}
							}
						} else {
							// Any exception while reading or parsing the error body, including a
							// null body or message code, falls through to
							// ApiUtils.checkForKnownErrors.
							try {
								String jsonError = response.errorBody().string();
								Gson gson = new Gson();
								ResponseError responseError = gson.fromJson(jsonError, ResponseError.class);
								// Known server message codes map to specific messages; any other
								// code shows a generic error built from the error body.
								if (responseError.getMsgCode().equals("621006")) {
									UIUtils.showError(LoginTroublesActivity.this, R.string.control_please, R.string.error_input_parameters);
								} else if (responseError.getMsgCode().equals("621094")) {
									UIUtils.showError(LoginTroublesActivity.this, R.string.control_please, R.string.error_not_one_operator);
								} else if (responseError.getMsgCode().equals("621099")) {
									UIUtils.showError(LoginTroublesActivity.this, R.string.control_please, R.string.error_more_than_one_operator);
								} else {
									UIUtils.showError(LoginTroublesActivity.this, R.string.error, response.errorBody());
								}
							} catch (Exception e) {
								ApiUtils.checkForKnownErrors(LoginTroublesActivity.this, response);
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseCode> call, Throwable t) {
						progress.setVisibility(View.GONE);
						UIUtils.showError(LoginTroublesActivity.this, R.string.error, R.string.error_request);
					}
				});
	}

	/**
	 * Shows the code returned by the server after the name_sent text; the neutral button closes
	 * this screen and goes back to the login flow.
	 */
	private void nameSent(String code) {
		String message = getString(R.string.name_sent) + " " + code;
		// Skips the dialog when the activity is already finishing, since the response can arrive
		// after the user has left.
		if (isFinishing()) {
			return;
		}

		new AlertDialog.Builder(this)
				.setTitle(R.string.sent)
				.setMessage(message)
				.setNeutralButton(R.string.log_in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	/**
	 * Password-reset request needing only a valid email; a successful response confirms through
	 * passwordSent.
	 */
	@OnClick(R.id.login_troubles_password_send)
	public void sendPassword() {
		final String email = editPasswordEmail.getText().toString();

		if (!isPasswordEmailOk()) {
			editPasswordEmail.requestFocus();
			passwordEmailFocus(false);
			return;
		}

		progress.setVisibility(View.VISIBLE);
		Api
				.getService(this)
				.lostPassword(email)
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						progress.setVisibility(View.GONE);

						if (response.isSuccessful()) {
							passwordSent();
						} else {
							try {
								String jsonError = response.errorBody().string();
								Gson gson = new Gson();
								ResponseError responseError = gson.fromJson(jsonError, ResponseError.class);
								// This code gets a dialog that offers a first login instead of a
								// plain error message.
								if (responseError.getMsgCode().equals("621101")) {
									if (isFinishing()) {
										return;
									}
									new AlertDialog.Builder(LoginTroublesActivity.this)
											.setTitle(R.string.welcome)
											.setMessage(R.string.error_password_not_set)
											.setNegativeButton(R.string.not_now, null)
											.setPositiveButton(R.string.first_login, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Closes this screen, records the current time with
													// Prefs.setSettingsTime, then opens the email login
													// prefilled with the entered address.
													finish();
													Prefs.setSettingsTime(LoginTroublesActivity.this, System.currentTimeMillis());
													startActivity(LoginEmailActivity.newIntent(LoginTroublesActivity.this, false, email));
												}
											})
											.show();
								} else if (responseError.getMsgCode().equals("621006")) {
									UIUtils.showError(LoginTroublesActivity.this, R.string.error_jejda, R.string.error_email_not_valid);
								} else {
									UIUtils.showError(LoginTroublesActivity.this, R.string.error, R.string.error_response);
								}
							} catch (Exception e) {
								ApiUtils.checkForKnownErrors(LoginTroublesActivity.this, response);
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						progress.setVisibility(View.GONE);
						UIUtils.showError(LoginTroublesActivity.this, R.string.error, R.string.error_request);
					}
				});

	}

	/**
	 * Only for foreigners does a tap on the id field open a date picker; for the other types the
	 * tap does nothing here.
	 */
	@OnClick(R.id.login_troubles_name_id)
	void numberClick() {
		if (type == TYPE_FOREIGNER) {
			Calendar calendar = Calendar.getInstance();

			String value = editNameId.getText().toString();

			// Opens the picker on the date already in the field when it parses as d.M.yyyy, and on
			// today otherwise.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
				calendar.setTime(sdf.parse(value));
			} catch (Exception ignored) {
			}

			// Calendar months and DatePicker months both count from zero, so they pass between the
			// two without adjustment.
			DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, month, dayOfMonth);

					// Example: year 1990, month 2, day 5 is written as "5.3.1990", the same format
					// sendName parses; setting the text also fires nameIdChanged.
					SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
					editNameId.setText(sdf.format(calendar.getTime()));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			pickerDialog.show();
		}
	}

	/**
	 * Confirms the reset email was sent; the neutral button closes the screen, and nothing is
	 * shown if the activity is already finishing.
	 */
	private void passwordSent() {
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.sent)
				.setMessage(R.string.password_sent)
				.setNeutralButton(R.string.log_in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginTroublesActivity.this.finish();
					}
				})
				.show();
		}
	}

	/**
	 * The toolbar home arrow behaves like the back button; any other item goes to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
