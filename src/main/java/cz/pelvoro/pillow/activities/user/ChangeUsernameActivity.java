/*
 * Shows the current user name received from the launching Intent and sends a new one to the server
 * when the change button is pressed. On success it returns the new name with RESULT_OK. On an
 * error response it parses the JSON error body into ResponseError and maps known message codes to
 * string resources; for any other code it shows the server's own text. Network failures and
 * exceptions during parsing show their localized message.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.authorize.GwtXmlParOperatorLoginNameAuth;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeUsernameActivity extends LoginBaseActivity {

	/**
	 * One key serves both the incoming current name and the returned new name.
	 */
	public static final String USERNAME = "username";

	@BindView(R.id.change_username_old) EditText editUsernameOld;
	@BindView(R.id.change_username_new) EditText editUsernameNew;
	@BindView(R.id.change_username_error) TextView textUsernameNewError;
	@BindView(R.id.change_username_new_line) View lineUsernameNew;

	/**
	 * Name passed in by the caller; it is only displayed.
	 */
	private String usernameOld;

	public static Intent newIntent(Context context, String username) {
		Intent intent = new Intent(context, ChangeUsernameActivity.class);
		intent.putExtra(USERNAME, username);
		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username);
		ButterKnife.bind(this);

		usernameOld = getIntent().getStringExtra(USERNAME);
		editUsernameOld.setText(usernameOld);
	}

	@OnClick(R.id.change_username_change) void change() {
		// No local check is made, so any text, even empty, goes to the server, and problems come
		// back as message codes.
		String username = editUsernameNew.getText().toString();

		GwtXmlParOperatorLoginNameAuth body = new GwtXmlParOperatorLoginNameAuth();
		body.setLogin(username);
		// The request goes out with check set to true and no token.
		body.setCheck(true);
		body.setToken(null);

		// Retrofit on Android delivers these callbacks on the main thread, which lets them show
		// dialogs and finish the activity directly.
		Api.getService(this).changeLoginName(Prefs.getRestUid(this), body).enqueue(new Callback<ResponseCode>() {
			@Override
			public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
				if (response.isSuccessful()) {
					Intent data = new Intent();
					// Returns the name that was sent, captured from the enclosing method, not one
					// read back from the response.
					data.putExtra(ChangeUsernameActivity.USERNAME, username);
					setResult(RESULT_OK, data);
					finish();
				} else {
					try {
						Gson gson = new Gson();
						// Any failure while reading or parsing the body, or a missing message
						// code, drops into the catch below and shows that exception's message.
						ResponseError error = gson.fromJson(response.errorBody().string(), ResponseError.class);
						// Each known code picks its own string. For example, "623036" shows
						// error_login_exists, and any other code falls through to the server's
						// msgText.
						if (error.getMsgCode().equals("623035")) {
							UIUtils.showError(ChangeUsernameActivity.this, R.string.error, R.string.error_login_long);
						} else if (error.getMsgCode().equals("623032")) {
							UIUtils.showError(ChangeUsernameActivity.this, R.string.error, R.string.error_login_same);
						} else if (error.getMsgCode().equals("623036")) {
							UIUtils.showError(ChangeUsernameActivity.this, R.string.error, R.string.error_login_exists);
						} else if (error.getMsgCode().equals("623034")) {
							UIUtils.showError(ChangeUsernameActivity.this, R.string.error, R.string.error_login_short);
						} else if (error.getMsgCode().equals("623033")) {
							UIUtils.showError(ChangeUsernameActivity.this, R.string.error, R.string.error_login_number);
						} else {
							UIUtils.showError(ChangeUsernameActivity.this, R.string.error, error.getMsgText());
						}
					} catch (Exception e) {
						UIUtils.showError(ChangeUsernameActivity.this, e.getLocalizedMessage());
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseCode> call, Throwable t) {
				// Transport-level failure: no response was received, so only the Throwable's
				// message is available.
				UIUtils.showError(ChangeUsernameActivity.this, t.getLocalizedMessage());
			}
		});
	}

}
