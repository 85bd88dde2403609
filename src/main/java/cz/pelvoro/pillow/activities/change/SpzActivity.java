/*
 * Lets the user enter a new licence plate for a cached policy, checks it as they type, and submits
 * the change to the server. onCreate looks up the policy in PolicyCacheList using the id passed
 * through newIntent, and remembers the current plate. Each edit runs kmChanged, which picks an
 * error text and recolours the confirm button from isSpzOk. confirm repeats that check before
 * createSPZChange sends the plate. The server's answer is shown through DoneActivity; on success
 * this screen returns RESULT_OK and closes.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpzActivity extends LoginBaseActivity {

	public static final String POLICY_ID = "policy_id";
	private static final String ACTION_ID = "action_id";
	private static final int REQUEST_CALL = 100;

	@BindView(R.id.spz_new)
	EditText editSpzNew;
	@BindView(R.id.spz_old)
	TextView textSpzOld;
	@BindView(R.id.spz_spz_error)
	TextView textSpzError;
	@BindView(R.id.spz_spz_line)
	View lineSpz;
	@BindView(R.id.spz_agree)
	Switch switchClientAgree;
	@BindView(R.id.spz_agree_line)
	View lineClientAgree;
	@BindView(R.id.progress)
	RelativeLayout progress;
	@BindView(R.id.spz_confirm)
	Button buttonConfirm;

	private PolicyCacheEntry policy = null;
	/**
	 * Current plate of the vehicle, set in onCreate. For AP1 an entry equal to it is rejected, and
	 * for every product it selects the same-plate error text.
	 */
	String oldSpz = "";


	public static Intent newIntent(Context context, String policyId) {
		Intent intent = new Intent(context, SpzActivity.class);
		intent.putExtra(POLICY_ID, policyId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spz);
		ButterKnife.bind(this);

		String policyId = getIntent().getStringExtra(POLICY_ID);
		try {
			// get throws NotInitializedException when the cache is not ready, and the screen then
			// closes instead of showing.
			policy = PolicyCacheList.getInstance().get(policyId);
			oldSpz = policy.getParPolicy().getVehicle().getLicensePlate();
			textSpzOld.setText(policy.getParPolicy().getVehicle().getLicensePlateText(this));
			// The client-agreement switch and its divider are always hidden on this screen.
			switchClientAgree.setVisibility(View.GONE);
			lineClientAgree.setVisibility(View.GONE);

			// The title says add when the vehicle is flagged as having no plate, and change
			// otherwise.
			setTitle(getNoLicencePlate() ? R.string.add_spz : R.string.change_spz);
		} catch (NotInitializedException ex) {
			finish();
		}
	}

	/**
	 * Null-safe check: a missing policy, policy detail or vehicle counts the same as a vehicle
	 * flagged with no plate, so the add wording is used.
	 */
	private boolean getNoLicencePlate() {
		return policy == null || policy.getParPolicy() == null || policy.getParPolicy().getVehicle() == null || policy.getParPolicy().getVehicle().getNoLicensePlate();
	}

	/**
	 * The rule depends on the policy's product code. Any code other than AP1 or AP2 accepts any
	 * input, including empty text.
	 */
	boolean isSpzOk() {
		String spzNew = editSpzNew.getText().toString();
		// AP1 needs 5 to 8 characters, none of the capitals O, G, Q or W, and a value different
		// from the old plate. For example, "1AB2345" passes and "1AO2345" fails on the O.
		if ("AP1".equals(policy.getProductCode())) {
			// kratke, neplatne nebo shodna SPZ
			return !(spzNew.length() < 5 || spzNew.length() > 8 || spzNew.contains("O") || spzNew.contains("G") || spzNew.contains("Q") || spzNew.contains("W") || spzNew.equals(oldSpz));
		} else if ("AP2".equals(policy.getProductCode())) {
			// neplatne SPZ
			if (spzNew.length() == 7) {
				// AP2 with 7 characters: only the first two must be letters, so "BA123CD" passes.
				return Character.isLetter(spzNew.charAt(0)) && Character.isLetter(spzNew.charAt(1));
			} else if (spzNew.length() == 6) {
				// AP2 with 6 characters passes if the first character is P or C, or the third is H
				// or Z. "PA1234" passes on the P, while "BA1234" fails. Reading index 2 is safe
				// because this branch guarantees length 6.
				return !(spzNew.charAt(0) != 'P' && spzNew.charAt(0) != 'C' && spzNew.charAt(2) != 'H' && spzNew.charAt(2) != 'Z');
			}
			// Any other length fails for AP2.
			return false;
		}

		return true;
	}


	@OnTextChanged(R.id.spz_new)
	void kmChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		String spzNew = editSpzNew.getText().toString();
		// The error text is chosen before validity is known: the same-plate message comes first,
		// then the _cz text for AP1, otherwise the _sk text. UIUtils.onFocusLost then receives the
		// field, the label, the underline and the current validity.
		textSpzError.setText(spzNew.equals(oldSpz) ? R.string.error_spz_same : "AP1".equals(policy.getProductCode()) ? R.string.error_spz_validation_cz : R.string.error_spz_validation_sk);
		UIUtils.onFocusLost(editSpzNew, textSpzError, lineSpz, isSpzOk());

		// The colour only signals validity; the button stays clickable, which is why confirm
		// checks again.
		buttonConfirm.setBackgroundResource(isSpzOk() ? R.drawable.orange_button : R.drawable.gray_button);
	}

	@OnClick(R.id.spz_confirm)
	void confirm() {
		if (isSpzOk()) {
			createSPZChange();
		}
	}

	private void createSPZChange() {
		progress.setVisibility(View.VISIBLE);
		String spz = editSpzNew.getText().toString();
		// The change is sent with no message flag and no message text.
		Boolean sendMessage = false;
		String message = null;
		Api.getService(this).createSPZChange(Prefs.getRestUid(this), policy.getId(), spz, sendMessage, message).enqueue(new Callback<GwtXmlParPolicyChange>() {
			@Override
			public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
				progress.setVisibility(View.GONE);
				// The wording comes from the cached policy, that is, its state before this change,
				// so a vehicle without a plate gets the added texts.
				boolean noPlate = policy.getParPolicy() == null || policy.getParPolicy().getVehicle() == null || policy.getParPolicy().getVehicle().getNoLicensePlate();
				int title = noPlate ? R.string.add_spz : R.string.change_spz;
				if (response.isSuccessful()) {
					GwtXmlParPolicyChange change = response.body();
					// The result and finish are issued before DoneActivity starts, so leaving the
					// done screen goes back to the caller rather than to this form.
					setResult(RESULT_OK);
					finish();
					int msg = noPlate ? R.string.spz_added : R.string.spz_changed;
					startActivity(DoneActivity.newIntent(SpzActivity.this, title, R.drawable.ic_check_ok_big, R.string.done, msg, R.string.back_to_insurrance));
				} else {
					// On an error status, the server's text is read from the JSON error body into
					// ResponseError. If the body is missing or cannot be parsed, the message stays
					// empty. This form stays open behind the error screen.
					String msg = "";
					try {
						ResponseBody responseBody = response.errorBody();
						if (responseBody != null) {
							Gson gson = new Gson();
							ResponseError error = gson.fromJson(responseBody.string(), ResponseError.class);
							msg = error.getMsgText();
						}
					} catch (Exception ignored) {
					}
					startActivity(DoneActivity.newIntent(SpzActivity.this, title, R.drawable.ic_check_no_big, R.string.error, msg, R.string.back_to_insurrance));
				}
			}

			@Override
			public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
				progress.setVisibility(View.GONE);
				boolean noPlate = policy.getParPolicy() == null || policy.getParPolicy().getVehicle() == null || policy.getParPolicy().getVehicle().getNoLicensePlate();
				int title = noPlate ? R.string.add_spz : R.string.change_spz;
				// A transport failure passes 0 as the message resource, so the error screen shows
				// no detail text.
				startActivity(DoneActivity.newIntent(SpzActivity.this, title, R.drawable.ic_check_no_big, R.string.error, 0, R.string.back_to_insurrance));
			}
		});
	}

}
