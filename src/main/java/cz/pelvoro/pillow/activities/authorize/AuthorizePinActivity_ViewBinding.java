/*
 * Connects AuthorizePinActivity to its layout. The two-argument constructor looks up each view by
 * id and stores it in the activity's field. For the continue button and the three method icons, it
 * also attaches listeners that call the matching activity methods. Those four clickable views are
 * kept here as well, so unbind can clear the activity's fields and then detach every listener.
 */
package cz.pelvoro.pillow.activities.authorize;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;

/**
 * Binds the annotated views and clicks of AuthorizePinActivity (layout activity_authorize_pin),
 * with the ids of its annotations. Every required view must exist in the layout, or binding fails
 * with a message naming the field or method.
 */
public class AuthorizePinActivity_ViewBinding implements Unbinder {
	/**
	 * The activity whose fields are filled; it stays set until unbind clears it.
	 */
	private AuthorizePinActivity target;

	/**
	 * Kept only so unbind can remove the click listeners; the activity's own fields for these
	 * views are nulled separately.
	 */
	private View viewContinue;
	private View viewMethodPassword;
	private View viewMethodPin;
	private View viewMethodTouch;

	public AuthorizePinActivity_ViewBinding(AuthorizePinActivity target) {
		// Views are looked up from the window's decor view, so setContentView must run first.
		this(target, target.getWindow().getDecorView());
	}

	public AuthorizePinActivity_ViewBinding(final AuthorizePinActivity target, View source) {
		this.target = target;

		View view;
		target.textTitle = Utils.findRequiredViewAsType(source, R.id.authorize_pin_title, "field 'textTitle'", TextView.class);
		target.editPin = Utils.findRequiredViewAsType(source, R.id.authorize_pin, "field 'editPin'", EditText.class);
		// A view that is both a field and a click target is found once with findRequiredView,
		// whose message names both, and then castView checks its type; the same view then receives
		// the listener.
		view = Utils.findRequiredView(source, R.id.authorize_pin_continue, "field 'buttonContinue' and method 'authorizeContinue'");
		target.buttonContinue = Utils.castView(view, R.id.authorize_pin_continue, "field 'buttonContinue'", ImageView.class);
		viewContinue = view;
		// Debounced so a quick double tap does not check the PIN twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.authorizeContinue();
			}
		});
		// Plain field bindings get a lookup and type check only, with no listener, so unbind just
		// nulls them.
		target.text10 = Utils.findRequiredViewAsType(source, R.id.authorize_pin_10, "field 'text10'", TextView.class);
		target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.authorize_password_layout, "field 'layoutPassword'", LinearLayout.class);
		target.editPassword = Utils.findRequiredViewAsType(source, R.id.authorize_password, "field 'editPassword'", TextInputEditText.class);
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
		// Each method icon gets its own listener that calls password, pin or touchId on the
		// activity.
		view = Utils.findRequiredView(source, R.id.authorize_pin_method_password, "field 'imagePassword' and method 'password'");
		target.imagePassword = Utils.castView(view, R.id.authorize_pin_method_password, "field 'imagePassword'", ImageView.class);
		viewMethodPassword = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.password();
			}
		});
		view = Utils.findRequiredView(source, R.id.authorize_pin_method_pin, "field 'imagePin' and method 'pin'");
		target.imagePin = Utils.castView(view, R.id.authorize_pin_method_pin, "field 'imagePin'", ImageView.class);
		viewMethodPin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.pin();
			}
		});
		view = Utils.findRequiredView(source, R.id.authorize_pin_method_touch, "field 'imageTouch' and method 'touchId'");
		target.imageTouch = Utils.castView(view, R.id.authorize_pin_method_touch, "field 'imageTouch'", ImageView.class);
		viewMethodTouch = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.touchId();
			}
		});
	}

	@Override
	public void unbind() {
		// Held in a local so the activity's fields can still be cleared after this.target is
		// nulled.
		AuthorizePinActivity target = this.target;
		// A second unbind throws. Target is cleared first so that this check works.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textTitle = null;
		target.editPin = null;
		target.buttonContinue = null;
		target.text10 = null;
		target.layoutPassword = null;
		target.editPassword = null;
		target.progress = null;
		target.imagePassword = null;
		target.imagePin = null;
		target.imageTouch = null;

		// Listeners are removed through the stored views because the activity's fields are already
		// null here; each listener captures the activity, so one left on a view would keep it
		// reachable.
		viewContinue.setOnClickListener(null);
		viewContinue = null;
		viewMethodPassword.setOnClickListener(null);
		viewMethodPassword = null;
		viewMethodPin.setOnClickListener(null);
		viewMethodPin = null;
		viewMethodTouch.setOnClickListener(null);
		viewMethodTouch = null;
	}
}
