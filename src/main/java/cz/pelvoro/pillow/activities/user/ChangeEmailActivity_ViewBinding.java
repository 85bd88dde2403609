/*
 * Binds ChangeEmailActivity's e-mail field, error text, underline view and change button. Focus
 * loss and every text edit are routed to the activity's validation, and the button to change. Each
 * view is looked up once, and the field and button views are kept so unbind can detach their
 * listeners.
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

/**
 * Binds the activity_change_email views and handlers in the same way as the phone screen's
 * binding, with one text field and one button.
 */
public class ChangeEmailActivity_ViewBinding implements Unbinder {
	private ChangeEmailActivity target;

	private View editEmailView;
	private TextWatcher editEmailWatcher;
	private View changeButton;

	public ChangeEmailActivity_ViewBinding(ChangeEmailActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public ChangeEmailActivity_ViewBinding(final ChangeEmailActivity target, View source) {
		this.target = target;

		View view;
		// One lookup serves the field and both handlers. A missing id, or a view that is not an
		// EditText, throws with this description.
		view = Utils.findRequiredView(source, R.id.change_email_email, "field 'editEmail', method 'emailFocus', and method 'emailChanged'");
		target.editEmail = Utils.castView(view, R.id.change_email_email, "field 'editEmail'", EditText.class);
		editEmailView = view;
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				target.emailFocus(hasFocus);
			}
		});
		// Only onTextChanged forwards, so emailChanged can re-validate on each edit. The instance
		// is kept because unbind must remove this exact watcher.
		editEmailWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				target.emailChanged(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		((TextView) view).addTextChangedListener(editEmailWatcher);
		target.textEmailError = Utils.findRequiredViewAsType(source, R.id.change_email_error, "field 'textEmailError'", TextView.class);
		// lineEmail is a plain View, so only its existence is checked, not its type.
		target.lineEmail = Utils.findRequiredView(source, R.id.change_email_line, "field 'lineEmail'");
		view = Utils.findRequiredView(source, R.id.change_email_change, "method 'change'");
		changeButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.change();
			}
		});
	}

	@Override
	public void unbind() {
		// The local copy lets the activity's fields be cleared after this.target is nulled; that
		// nulling is what makes a repeated unbind throw.
		ChangeEmailActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editEmail = null;
		target.textEmailError = null;
		target.lineEmail = null;

		editEmailView.setOnFocusChangeListener(null);
		((TextView) editEmailView).removeTextChangedListener(editEmailWatcher);
		editEmailWatcher = null;
		editEmailView = null;
		changeButton.setOnClickListener(null);
		changeButton = null;
	}
}
