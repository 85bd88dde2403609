/*
 * Connects ChangePinActivity to its layout. It looks up each required view in the source view and
 * assigns the activity's fields. It then attaches focus listeners and text watchers that call
 * pin1Focus, pin1Changed, pin2Focus and pin2Changed, and a debounced click listener that calls
 * cont. The views that get listeners, and the watcher instances, are kept in fields so that unbind
 * can detach exactly those objects. unbind may run only once, because target is cleared on the
 * first call.
 */
package cz.pelvoro.pillow.activities.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChangePinActivity_ViewBinding implements Unbinder {
	/**
	 * Set in the constructor and cleared in unbind; a null value means the bindings are already
	 * gone.
	 */
	private ChangePinActivity target;

	/**
	 * First PIN field and its watcher, kept so unbind can remove that same listener and watcher
	 * instance.
	 */
	private View view2131296625;
	private TextWatcher view2131296625TextWatcher;
	private View view2131296628;
	private TextWatcher view2131296628TextWatcher;
	private View view2131296624;

	/**
	 * Uses the window's decor view as the root, so the content view must already be set, as
	 * onCreate does before ButterKnife.bind.
	 */
	public ChangePinActivity_ViewBinding(ChangePinActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public ChangePinActivity_ViewBinding(final ChangePinActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails if the id is absent from the layout. Its message names the field
		// and both methods that depend on this view.
		view = Utils.findRequiredView(source, R.id.change_pin_pin1, "field 'editPin1', method 'pin1Focus', and method 'pin1Changed'");
		target.editPin1 = Utils.castView(view, R.id.change_pin_pin1, "field 'editPin1'", EditText.class);
		view2131296625 = view;
		// Forwards only the focus flag; the view argument is dropped.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View p0, boolean p1) {
				target.pin1Focus(p1);
			}
		});
		// Only onTextChanged forwards, passing all four arguments through unchanged; the other two
		// callbacks are empty.
		view2131296625TextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				target.pin1Changed(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		((TextView) view).addTextChangedListener(view2131296625TextWatcher);
		target.textPin1Error = Utils.findRequiredViewAsType(source, R.id.change_pin_pin1_error, "field 'textPin1Error'", TextView.class);
		target.linePin1 = Utils.findRequiredView(source, R.id.change_pin_pin1_line, "field 'linePin1'");
		// Same wiring as the first field, now for the second PIN field and its two handlers.
		view = Utils.findRequiredView(source, R.id.change_pin_pin2, "field 'editPin2', method 'pin2Focus', and method 'pin2Changed'");
		target.editPin2 = Utils.castView(view, R.id.change_pin_pin2, "field 'editPin2'", EditText.class);
		view2131296628 = view;
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View p0, boolean p1) {
				target.pin2Focus(p1);
			}
		});
		view2131296628TextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				target.pin2Changed(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		((TextView) view).addTextChangedListener(view2131296628TextWatcher);
		target.textPin2Error = Utils.findRequiredViewAsType(source, R.id.change_pin_pin2_error, "field 'textPin2Error'", TextView.class);
		target.linePin2 = Utils.findRequiredView(source, R.id.change_pin_pin2_line, "field 'linePin2'");
		// The change button gets no field; only its click listener is bound.
		view = Utils.findRequiredView(source, R.id.change_pin_change, "method 'cont'");
		view2131296624 = view;
		// DebouncingOnClickListener suppresses repeated taps in quick succession, so rapid presses
		// do not call cont several times.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cont();
			}
		});
	}

	@Override
	public void unbind() {
		ChangePinActivity target = this.target;
		// A second unbind call throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editPin1 = null;
		target.textPin1Error = null;
		target.linePin1 = null;
		target.editPin2 = null;
		target.textPin2Error = null;
		target.linePin2 = null;

		// Each watcher is removed using the instance stored at bind time, since
		// removeTextChangedListener matches listeners by instance.
		view2131296625.setOnFocusChangeListener(null);
		((TextView) view2131296625).removeTextChangedListener(view2131296625TextWatcher);
		view2131296625TextWatcher = null;
		view2131296625 = null;
		view2131296628.setOnFocusChangeListener(null);
		((TextView) view2131296628).removeTextChangedListener(view2131296628TextWatcher);
		view2131296628TextWatcher = null;
		view2131296628 = null;
		// The click listener is cleared the same way before the reference is dropped.
		view2131296624.setOnClickListener(null);
		view2131296624 = null;
	}
}
