/*
 * Binds a CancelOfferActivity's four text views and progress overlay to its fields and routes taps
 * on the continue button to its cont method, and unbind reverses both. The one-argument
 * constructor searches under the window's decor view, so the activity's content must already be
 * set. Unbinding twice throws.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CancelOfferActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private CancelOfferActivity target;

    /**
     * The continue button is kept here only so unbind can remove its click listener.
     */
    private View view7f09011b;

    @UiThread
    public CancelOfferActivity_ViewBinding(CancelOfferActivity target) {
	this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CancelOfferActivity_ViewBinding(final CancelOfferActivity target, View source) {
	this.target = target;

	View view;
	// Each lookup is required: the description string names the field when the view is missing or
	// has the wrong type.
	target.textWhatValue = Utils.findRequiredViewAsType(source, R.id.cancel_offer_what_value, "field 'textWhatValue'", TextView.class);
	target.textWhatLabel = Utils.findRequiredViewAsType(source, R.id.cancel_offer_what_label, "field 'textWhatLabel'", TextView.class);
	target.textDate = Utils.findRequiredViewAsType(source, R.id.cancel_offer_date, "field 'textDate'", TextView.class);
	target.textPolicy = Utils.findRequiredViewAsType(source, R.id.cancel_offer_policy, "field 'textPolicy'", TextView.class);
	target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
	view = Utils.findRequiredView(source, R.id.cancel_offer_continue, "method 'cont'");
	view7f09011b = view;
	// The debouncing listener filters out rapid repeated taps, so cont is not fired several times
	// by one burst of clicks.
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override
	    public void doClick(View p0) {
		target.cont();
	    }
	});
    }

    @Override
    @CallSuper
    public void unbind() {
	CancelOfferActivity target = this.target;
	if (target == null)
	    throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.textWhatValue = null;
	target.textWhatLabel = null;
	target.textDate = null;
	target.textPolicy = null;
	target.progress = null;

	// Removing the listener drops its reference to the activity, so the button no longer holds on
	// to it.
	view7f09011b.setOnClickListener(null);
	view7f09011b = null;
    }
}
