/*
 * Lists a party's personal details and opens the matching edit screen for a chosen item. The party
 * arrives as JSON and is passed to PersonalAdapter. Choosing an item calls onSetSetting, which
 * asks the server how that action must be authorized. If a password is required, the PIN screen
 * runs first, and only a positive result leads on to change(), which opens the editor for the
 * action id. A party returned by an editor replaces the one shown and also becomes this activity's
 * result.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.user.PersonalAdapter;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalActivity extends LoginBaseActivity implements PersonalAdapter.PersonalListener {

	/**
	 * Action ids passed from the adapter to onSetSetting; change() switches on them.
	 */
	public static final String ACTION_NAME_SURNAME = "NAME_SURNAME";
	public static final String ACTION_COMPANY_NAME = "COMPANY_NAME";
	public static final String ACTION_ADDRESS = "ADDRESS";
	public static final String ACTION_MAILING_ADDRESS = "MAILING_ADDRESS";
	public static final String ACTION_EMAIL = "EMAIL";
	public static final String ACTION_PHONE = "PHONE";

	public static final String PARTY = "party";
	/**
	 * One request code per editor plus one for the PIN screen; onActivityResult uses them to tell
	 * results apart.
	 */
	private static final int REQUEST_EMAIL = 102;
	private static final int REQUEST_PHONE = 103;
	private static final int REQUEST_ADDRESS = 104;
	private static final int REQUEST_MAILING_ADDRESS = 105;
	private static final int REQUEST_COMPANY = 106;
	private static final int REQUEST_PIN = 107;

	/**
	 * Bundle keys for the state that must survive between starting a sub-screen and receiving its
	 * result.
	 */
	private static final String STATE_ACTION_ID = "action_id";
	private static final String STATE_AUTHORIZATION_WAY = "authorization_way";

	@BindView(R.id.personal_recycler) RecyclerView recycler;
	@BindView(R.id.progress) RelativeLayout progress;

	/**
	 * Set by onSetSetting and read again when a later result arrives, possibly after the activity
	 * was recreated.
	 */
	private String actionId = null;
	private GwtXmlPortalAuthorizationWay authorizationWay = null;
	/**
	 * Passed to the adapter and to every editor, and replaced by each successful editor result.
	 */
	private GwtXmlParParty party = null;

	public static Intent newIntent(Context context, GwtXmlParParty party) {
		Intent intent = new Intent(context, PersonalActivity.class);
		intent.putExtra(PARTY, new Gson().toJson(party));
		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		ButterKnife.bind(this);

		Gson gson = new Gson();
		// The party always comes from the Intent JSON; only the action id and authorization way
		// are restored from saved state.
		party = gson.fromJson(getIntent().getStringExtra(PARTY), GwtXmlParParty.class);
		if (savedInstanceState != null) {
			actionId = savedInstanceState.getString(STATE_ACTION_ID);
			// A null authorizationWay is saved as the JSON text "null", which Gson reads back as
			// null.
			authorizationWay = gson.fromJson(savedInstanceState.getString(STATE_AUTHORIZATION_WAY), GwtXmlPortalAuthorizationWay.class);
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(linearLayoutManager);
		recycler.setAdapter(new PersonalAdapter(this, this, party));
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_ACTION_ID, actionId);
		// Saved as JSON because the model goes into the Bundle as a string.
		outState.putString(STATE_AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
	}

	/**
	 * Clears the previous authorization way first, so a failed request leaves none for the new
	 * action. The progress overlay stays visible until either callback hides it. An error response
	 * or an empty body just hides it and opens nothing.
	 */
	@Override public void onSetSetting(String actionId) {
		this.actionId = actionId;
		authorizationWay = null;
		progress.setVisibility(View.VISIBLE);
		Api.getService(this).getAuthorizationWay(Prefs.getRestUid(this), actionId).enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
			@Override public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
				progress.setVisibility(View.GONE);
				if (response.isSuccessful() && response.body() != null) {
					authorizationWay = response.body();
					pinOrChange();
				}
			}

			@Override public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {
				progress.setVisibility(View.GONE);
			}
		});
	}

	private void pinOrChange() {
		// If the response requires a password, the PIN screen runs under REQUEST_PIN before the
		// editor; otherwise the editor opens at once.
		if (authorizationWay.isAuthPassword()) {
			startActivityForResult(AuthorizePinActivity.newIntent(this), REQUEST_PIN);
		} else {
			change();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The PIN screen must return RESULT_OK with a true "pin_ok" extra. A missing extra counts
		// as false, and then no editor opens.
		if (requestCode == REQUEST_PIN && resultCode == RESULT_OK && data != null) {
			boolean ok = data.getBooleanExtra("pin_ok", false);
			if (ok) {
				change();
			}
		} else if ((requestCode == REQUEST_EMAIL || requestCode == REQUEST_PHONE || requestCode == REQUEST_ADDRESS || requestCode == REQUEST_MAILING_ADDRESS || requestCode == REQUEST_COMPANY) && resultCode == RESULT_OK && data != null) {
			String partyStr = data.getStringExtra(PARTY);
			party = new Gson().fromJson(partyStr, GwtXmlParParty.class);
			((PersonalAdapter) recycler.getAdapter()).setParty(party);
			// Sets the result without finishing, so the caller receives the most recent edit
			// whenever this screen closes.
			Intent dataR = new Intent();
			dataR.putExtra(PARTY, partyStr);
			setResult(RESULT_OK, dataR);
		}
	}

	private void change() {
		// An action id with no matching case opens nothing.
		switch (actionId) {
			case ACTION_COMPANY_NAME:
				startActivityForResult(ChangeCompanyActivity.newIntent(this, actionId, authorizationWay, party), REQUEST_COMPANY);
				break;
			case ACTION_ADDRESS:
				// Both address actions use ChangeAddressActivity. The last argument is false here
				// and true for the mailing address, and each returns under its own request code.
				startActivityForResult(ChangeAddressActivity.newIntent(this, actionId, authorizationWay, party, false), REQUEST_ADDRESS);
				break;
			case ACTION_EMAIL:
				startActivityForResult(ChangeEmailActivity.newIntent(this, actionId, authorizationWay, party), REQUEST_EMAIL);
				break;
			case ACTION_PHONE:
				startActivityForResult(ChangePhoneActivity.newIntent(this, actionId, authorizationWay, party), REQUEST_PHONE);
				break;
			case ACTION_MAILING_ADDRESS:
				startActivityForResult(ChangeAddressActivity.newIntent(this, actionId, authorizationWay, party, true), REQUEST_MAILING_ADDRESS);
				break;

		}
	}

}
