/*
 * Connects the views of LoginPinActivity's layout to its fields, and forwards focus, text and
 * click events to its handlers. The binding keeps its own references to the views it attached
 * listeners to, so unbind can still detach them after the activity's fields are cleared.
 */
package cz.pelvoro.pillow.activities.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

/**
 * Binds the two PIN fields of LoginPinActivity with their focus and text handlers, their error
 * texts and the continue button. unbind() undoes every step and may run only once.
 */
public class LoginPinActivity_ViewBinding implements Unbinder {
	private LoginPinActivity target;

	private View pin1View;
	private TextWatcher pin1Watcher;
	private View pin2View;
	private TextWatcher pin2Watcher;
	private View continueView;

	/**
	 * Uses the window's decor view as the lookup root, so this constructor only works after
	 * setContentView has put the layout in place.
	 */
	public LoginPinActivity_ViewBinding(LoginPinActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public LoginPinActivity_ViewBinding(final LoginPinActivity target, View source) {
		this.target = target;

		View view;
		// One lookup serves the field and both handlers, and the result is then cast. A missing
		// id, or a view that is not an EditText, throws with this description.
		view = Utils.findRequiredView(source, R.id.login_pin_pin1, "field 'editPin1', method 'pin1Focus', and method 'pin1Changed'");
		target.editPin1 = Utils.castView(view, R.id.login_pin_pin1, "field 'editPin1'", EditText.class);
		pin1View = view;
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View p0, boolean p1) {
				target.pin1Focus(p1);
			}
		});
		// The watcher is kept in a field because removeTextChangedListener needs the same
		// instance. Only onTextChanged forwards, so pin1Changed sees each edit once. When the
		// fourth digit moves focus to editPin2, the focus listener above fires with false and
		// validates the first PIN.
		pin1Watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
			}

			@Override
			public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
				target.pin1Changed(p0, p1, p2, p3);
			}

			@Override
			public void afterTextChanged(Editable p0) {
			}
		};
		((TextView) view).addTextChangedListener(pin1Watcher);
		target.textPin1Error = Utils.findRequiredViewAsType(source, R.id.login_pin_pin1_error, "field 'textPin1Error'", TextView.class);
		view = Utils.findRequiredView(source, R.id.login_pin_pin2, "field 'editPin2', method 'pin2Focus', and method 'pin2Changed'");
		target.editPin2 = Utils.castView(view, R.id.login_pin_pin2, "field 'editPin2'", EditText.class);
		pin2View = view;
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View p0, boolean p1) {
				target.pin2Focus(p1);
			}
		});
		pin2Watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
			}

			@Override
			public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
				target.pin2Changed(p0, p1, p2, p3);
			}

			@Override
			public void afterTextChanged(Editable p0) {
			}
		};
		((TextView) view).addTextChangedListener(pin2Watcher);
		target.textPin2Error = Utils.findRequiredViewAsType(source, R.id.login_pin_pin2_error, "field 'textPin2Error'", TextView.class);
		view = Utils.findRequiredView(source, R.id.login_pin_continue, "method 'cont'");
		continueView = view;
		// DebouncingOnClickListener drops further taps until the main thread runs its posted
		// re-enable, so a quick double tap normally reaches cont only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cont();
			}
		});
	}

	@Override
	public void unbind() {
		// Copied to a local because this.target is nulled first, which makes a second unbind
		// throw, yet the activity's fields still have to be cleared afterwards.
		LoginPinActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editPin1 = null;
		target.textPin1Error = null;
		target.editPin2 = null;
		target.textPin2Error = null;

		// Listeners are removed from the views held here, since the activity's view fields are
		// already null at this point.
		pin1View.setOnFocusChangeListener(null);
		((TextView) pin1View).removeTextChangedListener(pin1Watcher);
		pin1Watcher = null;
		pin1View = null;
		pin2View.setOnFocusChangeListener(null);
		((TextView) pin2View).removeTextChangedListener(pin2Watcher);
		pin2Watcher = null;
		pin2View = null;
		continueView.setOnClickListener(null);
		continueView = null;
	}
}
