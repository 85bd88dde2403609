/*
 * Shows a licence-plate change that already exists on the server and lets the user accept it
 * through an authorization step or reject it. The change arrives as JSON in the intent. onCreate
 * loads its change request to display the plate and looks up the policy in PolicyCacheList.
 * Accepting runs a chain: operatorJePojistnik must match the party from Prefs, getAuthorizationWay
 * fetches how to authorize, and an optional PIN screen and then AuthorizeActivity report back to
 * onActivityResult. Finally acceptPolicyChange sends the returned token. Accept and reject both
 * end on DoneActivity; after a success screen returns, this one closes with RESULT_OK.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeRequest;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpzConfirmActivity extends LoginBaseActivity {

	private static final String POLICY_CHANGE = "policy_change";
	private static final String POLICY_ID = "policy_id";
	/**
	 * These request codes tell apart the four screens whose results onActivityResult handles.
	 */
	private static final int REQUEST_PIN = 101;
	private static final int REQUEST_AUTHORIZE = 102;
	private static final int REQUEST_DONE = 103;
	private static final int REQUEST_REJECT_DONE = 104;


	@BindView(R.id.spz_confirm_policy_id)
	TextView textPolicyId;
	@BindView(R.id.spz_confirm_spz)
	TextView textSpz;
	@BindView(R.id.progress)
	RelativeLayout progress;

	private PolicyCacheEntry policy;
	private String policyId;
	/**
	 * Set by getAuthorizationWay and read by authorize, together with actionId, which holds the
	 * change type.
	 */
	private GwtXmlPortalAuthorizationWay authorizationWay;
	private String actionId;
	private GwtXmlParPolicyChange policyChange;

	public static Intent newIntent(Context context, String policyId, GwtXmlParPolicyChange policyChange) {
		Intent intent = new Intent(context, SpzConfirmActivity.class);
		// The change travels as a JSON string and onCreate parses it back with Gson.
		intent.putExtra(POLICY_CHANGE, new Gson().toJson(policyChange));
		intent.putExtra(POLICY_ID, policyId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spz_confirm);
		ButterKnife.bind(this);

		Gson gson = new Gson();
		policyChange = gson.fromJson(getIntent().getStringExtra(POLICY_CHANGE), GwtXmlParPolicyChange.class);
		policyId = getIntent().getStringExtra(POLICY_ID);
		// The request starts before the policy lookup; its callback uses only the response, not
		// the cached policy.
		getChangeRequest(policyChange.getBtObjId());

		try {
			// get throws NotInitializedException when the cache is not ready, and the screen then
			// closes.
			policy = PolicyCacheList.getInstance().get(policyId);
			setTitle(getNoLicencePlate() ? R.string.add_spz : R.string.change_spz);
			textPolicyId.setText(policy.getId());
		} catch (NotInitializedException ex) {
			finish();
		}

	}

	void getChangeRequest(int objId) {
		progress.setVisibility(View.VISIBLE);
		Api.getService(this).getPolicyChangeRequest(Prefs.getRestUid(this), objId).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
			@Override
			public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
				progress.setVisibility(View.GONE);
				if (response.isSuccessful()) {
					GwtXmlParPolicyChangeRequest request = response.body();
					if (request != null) {
						// This local variable is the request's own policy and shadows the cached
						// policy field, so the plate shown comes from the change request.
						GwtXmlParPolicy policy = request.getPolicy();
						textSpz.setText(policy.getVehicle().getLicensePlate());
					}
				}
			}

			@Override
			public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
				progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * True only when the policy has a party with role code "4" and that party's object id equals
	 * the party id stored by Prefs.
	 */
	private boolean operatorJePojistnik() {
		GwtXmlParParty pojistnik = this.policy.getParPolicy().getPartyByRole("4");
		return pojistnik != null && pojistnik.getObjId() == Prefs.getPartyObjId(this);
	}

	@OnClick(R.id.spz_confirm_finish)
	void onFinishClick() {
		// When the check fails, the click does nothing.
		if (operatorJePojistnik()) {
			getAuthorizationWay(policyChange.getType());
		}
	}

	@OnClick(R.id.spz_confirm_cancel)
	void onCancelClick() {

		progress.setVisibility(View.VISIBLE);
		// The rejection is sent for the change's object id, and showRejectDone picks the outcome
		// screen.
		Api.getService(this).rejectPolicyChange(Prefs.getRestUid(this), policyId, policyChange.getObjId()).enqueue(new Callback<GwtXmlParPolicyChange>() {
			@Override
			public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
				progress.setVisibility(View.GONE);
				showRejectDone(response.isSuccessful());
			}

			@Override
			public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
				// On failure the error screen is shown and the user stays on this screen.
				progress.setVisibility(View.GONE);
				showRejectDone(false);
			}
		});
	}

	private void getAuthorizationWay(String policyChangeType) {
		// Stored so that authorize can pass the change type as the action id.
		this.actionId = policyChangeType;
		progress.setVisibility(View.VISIBLE);
		Api.getService(this).getAuthorizationWay(Prefs.getRestUid(this), policyChangeType).enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
			@Override
			public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
				progress.setVisibility(View.GONE);
				if (response.isSuccessful()) {
					authorizationWay = response.body();
					if (authorizationWay != null) {
						// When a password is required, the PIN screen runs first and
						// onActivityResult continues to authorize; otherwise authorization starts
						// at once. An error status or an empty body ends the flow without any
						// message.
						if (authorizationWay.isAuthPassword()) {
							startActivityForResult(AuthorizePinActivity.newIntent(SpzConfirmActivity.this), REQUEST_PIN);
						} else {
							authorize();
						}
					}
				}
			}

			@Override
			public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The PIN path continues only when the result is OK, data is present and the pin_ok extra
		// is true.
		if (requestCode == REQUEST_PIN && resultCode == RESULT_OK && data != null) {
			// PIN
			if (data.getBooleanExtra("pin_ok", false)) {
				authorize();
			}
		} else if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK) {
			Gson gson = new Gson();
			// AuthorizeActivity returns the token as JSON under the token extra; it is parsed and
			// sent with the acceptance.
			String tokenStr = data.getStringExtra("token");
			GwtXmlPortalAuthorizationToken token = gson.fromJson(tokenStr, GwtXmlPortalAuthorizationToken.class);
			acceptPolicyChange(token);

		} else if (requestCode == REQUEST_DONE) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == REQUEST_REJECT_DONE) {
			setResult(RESULT_OK);
			finish();
		}
	}


	private void acceptPolicyChange(GwtXmlPortalAuthorizationToken token) {
		// No progress indicator is shown for this call; the outcome goes straight to showDone.
		Api.getService(this).acceptPolicyChange(Prefs.getRestUid(this), policy.getId(), policyChange.getObjId(), token).enqueue(new Callback<GwtXmlParPolicyChange>() {
			@Override
			public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
				showDone(response.isSuccessful());
			}

			@Override
			public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
				showDone(false);
			}
		});
	}

	private boolean getNoLicencePlate() {
		return policy == null || policy.getParPolicy() == null || policy.getParPolicy().getVehicle() == null || policy.getParPolicy().getVehicle().getNoLicensePlate();
	}

	/**
	 * Only the success screen is started for a result, so returning from it closes this activity
	 * through REQUEST_DONE. On failure a plain start leaves this screen open for another try, with
	 * 0 as the message resource and a plain back button.
	 */
	private void showDone(boolean ok) {
		int title = getNoLicencePlate() ? R.string.add_spz : R.string.change_spz;
		int text = ok ? (getNoLicencePlate() ? R.string.spz_added : R.string.spz_changed) : 0;
		int image = ok ? R.drawable.ic_check_ok_big : R.drawable.ic_check_no_big;
		int imageText = ok ? R.string.done : R.string.error;
		int button = ok ? R.string.back_to_insurrance : R.string.back;
		if (ok) {
			startActivityForResult(DoneActivity.newIntent(this, title, image, imageText, text, button), REQUEST_DONE);
		} else {
			startActivity(DoneActivity.newIntent(this, title, image, imageText, text, button));
		}
	}
	/**
	 * Rejection follows the same pattern, using REQUEST_REJECT_DONE and the canceled and
	 * not-canceled texts.
	 */
	private void showRejectDone(boolean ok) {
		int title = getNoLicencePlate() ? R.string.add_spz : R.string.change_spz;
		int text = ok ? R.string.change_canceled : R.string.change_not_canceled;
		int image = ok ? R.drawable.ic_check_ok_big : R.drawable.ic_check_no_big;
		int imageText = ok ? R.string.canceled : R.string.error;
		int button = ok ? R.string.back_to_insurrance : R.string.back;
		if (ok) {
			startActivityForResult(DoneActivity.newIntent(this, title, image, imageText, text, button), REQUEST_REJECT_DONE);
		} else {
			startActivity(DoneActivity.newIntent(this, title, image, imageText, text, button));
		}
	}

	/**
	 * Needs actionId and authorizationWay from getAuthorizationWay; the policy id goes to
	 * AuthorizeActivity as the POLICYID parameter.
	 */
	private void authorize() {
		GwtXmlParamStringList params = new GwtXmlParamStringList();
		params.addParam("POLICYID", policy.getId());
		startActivityForResult(AuthorizeActivity.newIntent(this, actionId, authorizationWay, params), REQUEST_AUTHORIZE);
	}

}
