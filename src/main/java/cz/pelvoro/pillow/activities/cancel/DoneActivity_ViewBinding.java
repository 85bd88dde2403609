/*
 * Binds a DoneActivity's progress overlay, button, image and two text views to its fields, and
 * routes button taps to its back method. unbind clears the fields and removes the listener. A
 * second unbind throws.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class DoneActivity_ViewBinding implements Unbinder {

    private DoneActivity target;

    private View view7f0901ea;

    @UiThread
    public DoneActivity_ViewBinding(DoneActivity target) {
	this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DoneActivity_ViewBinding(final DoneActivity target, View source) {
	this.target = target;

	View view;
	target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
	// One lookup serves both the button field and the back handler, so the description string
	// names both uses.
	view = Utils.findRequiredView(source, R.id.done_back, "field 'button' and method 'back'");
	// castView checks that this same view is a Button before storing it in the field.
	target.button = Utils.castView(view, R.id.done_back, "field 'button'", Button.class);
	// Kept so unbind can later detach the listener from this view.
	view7f0901ea = view;
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override
	    public void doClick(View p0) {
		target.back();
	    }
	});
	target.image = Utils.findRequiredViewAsType(source, R.id.done_image, "field 'image'", ImageView.class);
	target.textTitle = Utils.findRequiredViewAsType(source, R.id.done_title, "field 'textTitle'", TextView.class);
	target.textMessage = Utils.findRequiredViewAsType(source, R.id.done_message, "field 'textMessage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
	DoneActivity target = this.target;
	// A null target means the bindings were already cleared.
	if (target == null)
	    throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.progress = null;
	target.button = null;
	target.image = null;
	target.textTitle = null;
	target.textMessage = null;

	// Removing the listener drops its reference to the activity.
	view7f0901ea.setOnClickListener(null);
	view7f0901ea = null;
    }
}
