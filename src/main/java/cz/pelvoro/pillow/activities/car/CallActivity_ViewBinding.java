/*
 * Binds a CallActivity's number list to its recycler field, and unbind clears it. The one-argument
 * form searches under the window's decor view. Calling unbind a second time throws.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CallActivity_ViewBinding implements Unbinder {

    private CallActivity target;

    @UiThread
    public CallActivity_ViewBinding(CallActivity target) {
	this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CallActivity_ViewBinding(CallActivity target, View source) {
	this.target = target;

	target.recycler = Utils.findRequiredViewAsType(source, R.id.call_recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
	CallActivity target = this.target;
	// A null target means unbind already ran.
	if (target == null)
	    throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.recycler = null;
    }
}
