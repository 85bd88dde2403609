/*
 * Edits a single Km record, which holds a kilometre reading, a photo with its time and place, a
 * holder identifier and either a plate number or a policy number. The record comes from saved
 * state, from storage by id, or is created new; a POLICY_ID extra prefills it from the policy
 * cache and locks the identifier and number fields. Switches and text watchers write every change
 * into km and set edited, which onBackPressed checks before leaving. The photo arrives from
 * CameraActivity through onActivityResult. Save stores the record, while send stores it and opens
 * SendActivity, whose OK result also closes this screen.
 */
package cz.pelvoro.pillow.activities.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.ImageUtils;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.File;

public class KmActivity extends BaseActivity {

	/**
	 * ID_KM and POLICY_ID are intent extras; KM and EDITED are keys in the saved instance state.
	 */
	public static final String ID_KM = "id_km";
	public static final String KM = "km";
	public static final String EDITED = "edited";
	public static final String POLICY_ID = "policy_id";

	/**
	 * Tell the camera result apart from the send result in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_SEND = 101;

	@BindView(R.id.km_all)
	LinearLayout layoutAll;
	@BindView(R.id.km_constraint)
	ConstraintLayout constraint;
	@BindView(R.id.km_head)
	LinearLayout layoutHead;
	@BindView(R.id.km_info)
	TextView textInfo;
	@BindView(R.id.km_true)
	SwitchCompat switchTrue;
	@BindView(R.id.km_km)
	EditText editKm;
	@BindView(R.id.km_km_line)
	View lineKm;
	@BindView(R.id.km_km_error)
	TextView textKmError;
	@BindView(R.id.holder_spz_rc_info_layout)
	LinearLayout layoutTextRcInfo;
	@BindView(R.id.holder_spz_rc_info)
	TextView textRcInfo;
	@BindView(R.id.holder_spz_rc)
	EditText editRc;
	@BindView(R.id.holder_spz_have_spz_layout)
	LinearLayout layoutSwitchSpz;
	@BindView(R.id.holder_spz_have_spz)
	SwitchCompat switchSpz;
	@BindView(R.id.holder_spz_have_spz_info_layout)
	LinearLayout layoutHaveSpzInfo;
	@BindView(R.id.holder_spz_number_label)
	TextView textNumber;
	@BindView(R.id.holder_spz_number)
	EditText editNumber;
	@BindView(R.id.km_photo)
	TextView textPhoto;
	@BindView(R.id.km_picture)
	ImageView imagePicture;
	@BindView(R.id.holder_send_datetime)
	TextView textDatetime;
	@BindView(R.id.holder_send_location)
	TextView textLocation;
	@BindView(R.id.holder_send_save)
	TextView textSave;
	@BindView(R.id.holder_send_remove)
	TextView textRemove;
	@BindView(R.id.holder_send_send)
	Button buttonSend;
	/**
	 * Set only when the POLICY_ID lookup succeeds; when non-null it forces policy-number mode,
	 * disables the identifier and number fields, and is passed to SendActivity as a boolean.
	 */
	private PolicyCacheEntry policy = null;

	public static Intent newIntent(Context context, long idKm) {
		Intent result = new Intent(context, KmActivity.class);
		result.putExtra(ID_KM, idKm);
		return result;
	}

	public static Intent newIntent(Context context, String policyId) {
		Intent result = new Intent(context, KmActivity.class);
		result.putExtra(POLICY_ID, policyId);
		return result;
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, KmActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_km);
		ButterKnife.bind(this);
		setTitle(R.string.km_photo);
		// Saved state is checked first so that a recreated activity keeps the unsaved edits
		// instead of reloading the stored record.
		if (savedInstanceState != null) {
			km = (Km) savedInstanceState.getSerializable(KM);
			edited = savedInstanceState.getBoolean(EDITED);
		} else if (getIntent().hasExtra(ID_KM)) {
			km = Km.findById(Km.class, getIntent().getLongExtra(ID_KM, -1));
		} else {
			km = new Km();
			ApiUtils.timeTest(this);
		}
		// Runs even after a restore, so the policy id and haveSpz=false are applied again on every
		// creation.
		if (getIntent().hasExtra(POLICY_ID)) {
			try {
				policy = PolicyCacheList.getInstance().get(getIntent().getStringExtra(POLICY_ID));
				km.setPolicyId(policy.getId());
				km.setHaveSpz(false);
				// The holder is the party with role "4". Its party type picks the identifier
				// copied into Rc: "OSVC" or "PO" gives the company identification, "FODN" gives
				// the birth date as yyyyMMdd, and any other type gives the personal
				// identification. With no policy data or no such party, Rc keeps its previous
				// value.
				GwtXmlParParty holder = policy.getParPolicy() != null ? policy.getParPolicy().getPartyByRole("4") : null;
				if (holder != null) {

					if ("OSVC".equals(holder.getPartyType()) ||
							"PO".equals(holder.getPartyType())) {
						km.setRc(holder.getCompanyIdentification());
					} else if ("FODN".equals(holder.getPartyType())) {
						km.setRc(holder.getBirthdateStrYyyyMmDd());
					} else {
						km.setRc(holder.getPersonalIdentification());
					}
				}
			} catch (NotInitializedException e) {
			}
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		showPhoto();

		fillDateAndLocation();

		// A sent record shows the reading with a " km" suffix; its fields get no watchers, so the
		// suffix is never written back into km.
		editKm.setText(km.getKm() + (km.wasSent() ? " km" : ""));

		editRc.setText(km.getRc());

		editNumber.setText(km.getHaveSpz() ? km.getSpz() : km.getPolicyId());
		textNumber.setText(km.getHaveSpz() ? R.string.number_spz : R.string.number_policy);
		editNumber.setHint(km.getHaveSpz() ? R.string.spz_hint : R.string.policyid_hint);
		// A record that was already sent is shown read-only, without controls for sending, saving
		// or retaking the photo.
		if (km.wasSent()) {
			layoutHead.setVisibility(View.GONE);
			layoutSwitchSpz.setVisibility(View.GONE);
			editKm.setEnabled(false);
			editKm.setBackgroundColor(Color.TRANSPARENT);
			editRc.setEnabled(false);
			editRc.setBackgroundColor(Color.TRANSPARENT);
			editNumber.setEnabled(false);
			editNumber.setBackgroundColor(Color.TRANSPARENT);
			textPhoto.setVisibility(View.GONE);
			imagePicture.setEnabled(false);
			buttonSend.setVisibility(View.GONE);
			textSave.setVisibility(View.GONE);
			layoutTextRcInfo.setVisibility(View.GONE);
		} else {
			// Remove is offered only for a record that has been stored before.
			textRemove.setVisibility(km.wasSaved() ? View.VISIBLE : View.GONE);
			switchTrue.setChecked(km.isTrueFill());
			layoutAll.setVisibility(km.isTrueFill() ? View.VISIBLE : View.GONE);
			textInfo.setText(km.isTrueFill() ? R.string.thx : R.string.long_warning);
			// Each listener is attached after the initial setChecked and setText calls, so filling
			// the form does not mark it as edited.
			switchTrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					layoutAll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					textInfo.setText(isChecked ? R.string.thx : R.string.long_warning);
					km.setTrueFill(isChecked);
					edited = true;
				}
			});
			// The plate switch can start checked only when there is no policy.
			switchSpz.setChecked(policy == null && km.getHaveSpz());
			layoutHaveSpzInfo.setVisibility(switchSpz.isChecked() ? View.VISIBLE : View.GONE);
			switchSpz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// haveSpz must change before setText, because the number watcher reads it to
					// decide whether the new text goes into spz or into policyId. Both values stay
					// in km, so switching back shows the earlier text again.
					km.setHaveSpz(isChecked);
					textNumber.setText(isChecked ? R.string.number_spz : R.string.number_policy);
					editNumber.setText(isChecked ? km.getSpz() : km.getPolicyId());
					editNumber.setHint(isChecked ? R.string.spz_hint : R.string.policyid_hint);
					layoutHaveSpzInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					edited = true;
				}
			});
			// The number text is set here before its watcher exists, so forcing policy mode does
			// not set edited.
			if (policy != null) {
				switchSpz.setEnabled(false);
				km.setHaveSpz(false);
				textNumber.setText(R.string.number_policy);
				editNumber.setText(km.getPolicyId());
				editNumber.setHint(R.string.policyid_hint);
				editNumber.setEnabled(false);
				editRc.setEnabled(false);
				layoutSwitchSpz.setVisibility(View.GONE);
				layoutTextRcInfo.setVisibility(View.GONE);
			}
			editKm.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					km.setKm(s.toString());
					edited = true;
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			editRc.setEnabled(policy == null);
			editRc.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					km.setRc(s.toString());
					edited = true;
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			editNumber.setEnabled(policy == null);
			editNumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Forces uppercase. For example, typing "ab1" becomes "AB1". The setText call
					// runs this method again with the uppercase text, and the saved selection is
					// restored because setText moves the cursor.
					String text = s.toString().toUpperCase();
					if (!s.toString().equals(text)) {
						int start2 = editNumber.getSelectionStart();
						int end2 = editNumber.getSelectionEnd();
						editNumber.setText(text);
						editNumber.setSelection(start2, end2);
					}
					if (km.getHaveSpz()) {
						km.setSpz(text);
					} else {
						km.setPolicyId(text);
					}
					edited = true;
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once a record has been stored, its photo can no longer be retaken, including after
		// returning from another screen.
		if (km.wasSaved()) {
			textPhoto.setVisibility(View.GONE);
			imagePicture.setEnabled(false);
		}
	}

	/**
	 * km is shared by every listener and handler. edited becomes true after any user change and
	 * survives recreation through the saved state.
	 */
	private Km km;
	private boolean edited;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// km goes into the Bundle as a Serializable, matching the cast in onCreate.
		outState.putSerializable(KM, km);
		outState.putSerializable(EDITED, edited);
	}

	@OnClick(R.id.km_picture)
	public void camera() {
		// Validates the reading field first, so an empty reading shows its error marker while the
		// camera opens.
		kmFocus(false);
		// The user is asked to confirm only when replacing an existing photo.
		if (TextUtils.isEmpty(km.getPhoto())) {
			startActivityForResult(CameraActivity.newIntent(this, R.drawable.km_placeholder), REQUEST_CAMERA);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.photo)
					.setMessage(R.string.photo_again)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(CameraActivity.newIntent(KmActivity.this, R.drawable.km_placeholder), REQUEST_CAMERA);
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
		}
	}

	@OnClick(R.id.km_photo)
	public void camera2() {
		camera();
	}

	private void showError(String errorText) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.need)
				.setMessage(errorText)
				.setNeutralButton(R.string.ok, null)
				.show();
	}

	@OnClick(R.id.holder_send_save)
	public void save() {
		// An empty error string means the record is valid. When it is invalid, the reading field
		// is flagged if it is empty and all the errors are then shown in one dialog.
		String errors = km.getErrors(this);
		if (TextUtils.isEmpty(errors)) {
			km.save();
			setResult(RESULT_OK);
			finish();
		} else {
			if (TextUtils.isEmpty(km.getKm())) {
				kmFocus(false);
			}
			showError(errors);
		}
	}

	@OnClick(R.id.holder_send_remove)
	public void remove() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_photos)
				.setMessage(R.string.delete_km_question)
				.setCancelable(true)
				.setPositiveButton(R.string.delete, (dialog, which) -> {
					// Deletes the stored record and reports OK so that the caller can refresh.
					km.delete();
					setResult(RESULT_OK);
					finish();
				})
				.setNegativeButton(R.string.keep, null)
				.show();
	}

	@OnClick(R.id.holder_send_send)
	public void send() {
		// The record is stored and RESULT_OK is set before the network check, so it stays saved
		// and the caller refreshes even if it is offline or sending is abandoned.
		String errors = km.getErrors(this);
		if (TextUtils.isEmpty(errors)) {
			km.save();
			setResult(RESULT_OK);
			if (ApiUtils.isNetworkAvailable(this)) {
				startActivityForResult(SendActivity.newIntent(this, km, policy != null), REQUEST_SEND);
			} else {
				ApiUtils.showMobileDataDialog(this);
			}
		} else {
			if (TextUtils.isEmpty(km.getKm())) {
				kmFocus(false);
			}
			showError(errors);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Missing numeric extras default to 0.
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK && data != null) {
				String fileName = data.getStringExtra("photo_file_name");
				long dateTime = data.getLongExtra("photo_datetime", 0);
				double latitude = data.getDoubleExtra("photo_latitude", 0);
				double longitude = data.getDoubleExtra("photo_longitude", 0);
				String address = data.getStringExtra("photo_address");

				km.setPhoto(fileName);
				km.setDateTime(dateTime);
				// A location is stored only when both coordinates are non-zero; otherwise the
				// record keeps whatever location it already had.
				if (latitude != 0 && longitude != 0) {
					km.setLatitude(latitude);
					km.setLongitude(longitude);
					km.setAddress(address);
				}

				showPhoto();

				fillDateAndLocation();
			}
		} else if (requestCode == REQUEST_SEND) {
			// A successful send closes this screen too and passes OK on to its caller.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private void showPhoto() {
		if (!TextUtils.isEmpty(km.getPhoto())) {
			// The photo name is resolved relative to the app's private files directory.
			Glide.with(this).load(new File(getFilesDir(), km.getPhoto())).into(imagePicture);
		}
	}

	private void fillDateAndLocation() {
		String dateTimeStr = ImageUtils.formatDateTime(this, km.getDateTime());
		// The date and location rows are hidden whenever the formatter returns an empty string.
		if (TextUtils.isEmpty(dateTimeStr)) {
			textDatetime.setVisibility(View.GONE);
		} else {
			textDatetime.setText(dateTimeStr);
			textDatetime.setVisibility(View.VISIBLE);
		}

		String locationStr = ImageUtils.formatLocation(this, km.getAddress(), km.getLongitude(), km.getLatitude());
		if (TextUtils.isEmpty(locationStr)) {
			textLocation.setVisibility(View.GONE);
		} else {
			textLocation.setText(locationStr);
			textLocation.setVisibility(View.VISIBLE);
		}
	}

	boolean isKmOk() {
		// The only check here is that the text is not empty.
		return editKm.getText().toString().length() > 0;
	}

	@OnFocusChange(R.id.km_km)
	void kmFocus(boolean hasFocus) {
		// Validation runs only when focus leaves the field, not while it gains focus.
		if (!hasFocus) UIUtils.onFocusLost(editKm, textKmError, lineKm, isKmOk());
	}

	@OnTextChanged(R.id.km_km)
	void kmChanged(CharSequence s, int start, int before, int count) {
		// While the field's tag is "E", every edit revalidates it, so an error marker updates as
		// the user types.
		if ("E".equals(editKm.getTag())) {
			kmFocus(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow goes through onBackPressed, so it gets the same
			// unsaved-change prompt.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// If there are edits, Yes closes the screen without calling save and No keeps the user on
		// the screen.
		if (edited) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.edited)
					.setMessage(R.string.save_question)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
		} else {
			finish();
		}
	}
}
