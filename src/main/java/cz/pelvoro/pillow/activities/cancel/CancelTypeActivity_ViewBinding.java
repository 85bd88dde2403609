/*
 * Binds a CancelTypeActivity's list and progress overlay to its fields, and unbind clears them.
 * The one-argument form searches under the window's decor view, so the content view must be set
 * first.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CancelTypeActivity_ViewBinding implements Unbinder {

    private CancelTypeActivity target;

    @UiThread
    public CancelTypeActivity_ViewBinding(CancelTypeActivity target) {
	this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CancelTypeActivity_ViewBinding(CancelTypeActivity target, View source) {
	this.target = target;

	target.recycler = Utils.findRequiredViewAsType(source, R.id.cancel_type_recycler, "field 'recycler'", RecyclerView.class);
	target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
	CancelTypeActivity target = this.target;
	// A null target means unbind has already run, so a second call throws.
	if (target == null)
	    throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.recycler = null;
	target.progress = null;
    }
}
