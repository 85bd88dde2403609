/*
 * Binds ChangeUsernameActivity's two text fields, error label and underline view, and routes taps
 * on the change button through a debounced click listener to change(). unbind clears those fields
 * and the button listener, and throws if it is called a second time.
 */
package cz.pelvoro.pillow.activities.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChangeUsernameActivity_ViewBinding implements Unbinder {
	private ChangeUsernameActivity target;

	/**
	 * Change button, kept only so unbind can remove its click listener.
	 */
	private View view2131296635;

	public ChangeUsernameActivity_ViewBinding(ChangeUsernameActivity target) {
		// The decor view is the search root, so the content view must be set before binding.
		this(target, target.getWindow().getDecorView());
	}

	public ChangeUsernameActivity_ViewBinding(final ChangeUsernameActivity target, View source) {
		this.target = target;

		View view;
		// Each lookup throws if its id is missing or has the wrong type, naming the field in the
		// message.
		target.editUsernameNew = Utils.findRequiredViewAsType(source, R.id.change_username_new, "field 'editUsernameNew'", EditText.class);
		target.editUsernameOld = Utils.findRequiredViewAsType(source, R.id.change_username_old, "field 'editUsernameOld'", EditText.class);
		target.textUsernameNewError = Utils.findRequiredViewAsType(source, R.id.change_username_error, "field 'textUsernameNewError'", TextView.class);
		target.lineUsernameNew = Utils.findRequiredView(source, R.id.change_username_new_line, "field 'lineUsernameNew'");
		view = Utils.findRequiredView(source, R.id.change_username_change, "method 'change'");
		view2131296635 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.change();
			}
		});
	}

	@Override
	public void unbind() {
		ChangeUsernameActivity target = this.target;
		// A cleared target means unbind already ran.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editUsernameNew = null;
		target.editUsernameOld = null;
		target.textUsernameNewError = null;
		target.lineUsernameNew = null;

		view2131296635.setOnClickListener(null);
		view2131296635 = null;
	}
}
