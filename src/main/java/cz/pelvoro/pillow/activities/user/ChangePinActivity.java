/*
 * Collects a new four-digit PIN twice and returns it to the caller. Typing in a field re-validates
 * it only while the field's tag is "E", and losing focus validates it through UIUtils.onFocusLost.
 * When the first field reaches four characters, focus moves to the second field after a short
 * delay. The change button runs the checks in a fixed order and, if all pass, finishes with
 * RESULT_OK and the PIN in the result.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

public class ChangePinActivity extends LoginBaseActivity {

	/**
	 * Extra key under which the accepted PIN is put in the result Intent.
	 */
	public static final String PIN = "pin";

	@BindView(R.id.change_pin_pin1) EditText editPin1;
	@BindView(R.id.change_pin_pin1_error) TextView textPin1Error;
	@BindView(R.id.change_pin_pin1_line) View linePin1;
	@BindView(R.id.change_pin_pin2) EditText editPin2;
	@BindView(R.id.change_pin_pin2_error) TextView textPin2Error;
	@BindView(R.id.change_pin_pin2_line) View linePin2;

	public static Intent newIntent(Context context) {
		return new Intent(context, ChangePinActivity.class);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pin);
		ButterKnife.bind(this);

		// This watcher is added alongside the one bound to pin1Changed, so both run on each edit
		// of the first field.
		editPin1.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				String value = s.toString();
				// Fires each time the text becomes exactly four characters. Typing "1234" posts
				// one focus jump, and deleting to "123" then typing "4" again posts another.
				if (value.length() == 4) {
					// The Handler is created on the thread running onTextChanged, so the focus
					// change is posted back to that thread 500 ms later.
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							editPin2.requestFocus();
						}
					}, 500);
				}
			}
			@Override public void afterTextChanged(Editable s) {

			}
		});
	}

	@OnTextChanged(R.id.change_pin_pin1) void pin1Changed(CharSequence c, int a, int b, int d) {
		if ("E".equals(editPin1.getTag())) {
			pin1Focus(false);
		}
	}

	@OnTextChanged(R.id.change_pin_pin2) void pin2Changed(CharSequence c, int a, int b, int d) {
		if ("E".equals(editPin2.getTag())) {
			pin2Focus(false);
		}
	}

	/**
	 * Validation runs only when focus is lost; gaining focus does nothing.
	 */
	@OnFocusChange(R.id.change_pin_pin1) void pin1Focus(boolean hasFocus) {
		if (!hasFocus)
			UIUtils.onFocusLost(editPin1, textPin1Error, linePin1, isPin1Ok());
	}

	@OnFocusChange(R.id.change_pin_pin2) void pin2Focus(boolean hasFocus) {
		if (!hasFocus)
			UIUtils.onFocusLost(editPin2, textPin2Error, linePin2, isPin2Ok());
	}

	/**
	 * Checks length only: exactly four characters, with no test that they are digits.
	 */
	boolean isPin1Ok() {
		return editPin1.getText().toString().length() == 4;
	}

	/**
	 * Passes whenever both texts are equal, including when both are empty.
	 */
	boolean isPin2Ok() {
		return editPin1.getText().toString().equals(editPin2.getText().toString());
	}

	/**
	 * The first failing check wins, so a bad first PIN is reported before a mismatch. The
	 * comparison with the stored PIN only runs once both fields are valid. For example, with
	 * "1111" stored and "1111" typed twice, both field checks pass and the same-items error is
	 * shown.
	 */
	@OnClick(R.id.change_pin_change) public void cont() {
		String pin1 = editPin1.getText().toString();

		String currentPin = Prefs.getPin(this);

		if (!isPin1Ok()) {
			editPin1.requestFocus();
			pin1Focus(false);
			// The dialog shows whatever text the error label holds after pin1Focus(false) has
			// updated it.
			UIUtils.showError(this, R.string.error, textPin1Error.getText().toString());
		} else if (!isPin2Ok()) {
			editPin2.requestFocus();
			pin2Focus(false);
			UIUtils.showError(this, R.string.error, textPin2Error.getText().toString());
		} else if (pin1.equals(currentPin)) {
			UIUtils.showError(this, R.string.error, R.string.error_same_items);
		} else {
			Intent data = new Intent();
			data.putExtra(PIN, pin1);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
