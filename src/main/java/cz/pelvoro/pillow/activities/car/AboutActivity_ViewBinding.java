/*
 * Binds an AboutActivity's third message text and image to its fields, and unbind clears them. The
 * one-argument form searches under the window's decor view, so the content view must already be
 * set.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AboutActivity_ViewBinding implements Unbinder {

    private AboutActivity target;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target) {
	this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
	this.target = target;

	target.message3 = Utils.findRequiredViewAsType(source, R.id.about_message3, "field 'message3'", TextView.class);
	target.image = Utils.findRequiredViewAsType(source, R.id.about_image, "field 'image'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
	AboutActivity target = this.target;
	// A null target marks bindings as cleared, so a repeated unbind fails loudly.
	if (target == null)
	    throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.message3 = null;
	target.image = null;
    }
}
