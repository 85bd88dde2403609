/*
 * Wires LoginThxActivity's single continue button to cont through a debouncing click listener, and
 * detaches it again in unbind, which throws if called a second time.
 */
package cz.pelvoro.pillow.activities.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

/**
 * Binds the continue button of LoginThxActivity to its cont method; a missing id throws during
 * binding.
 */
public class LoginThxActivity_ViewBinding implements Unbinder {
	private LoginThxActivity target;

	private View continueView;

	public LoginThxActivity_ViewBinding(LoginThxActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public LoginThxActivity_ViewBinding(final LoginThxActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.login_thx_continue, "method 'cont'");
		continueView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cont();
			}
		});
	}

	@Override
	public void unbind() {
		// No local copy of target is needed because this activity has no bound fields to clear.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		continueView.setOnClickListener(null);
		continueView = null;
	}
}
