package cz.pelvoro.pillow.activities.change;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

/**
 * Binds the role list and the progress overlay of RoleActivity. The rows handle their own clicks
 * through RoleAdapter, so there are no click bindings.
 */
public class RoleActivity_ViewBinding implements Unbinder {
	private RoleActivity target;

	public RoleActivity_ViewBinding(RoleActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public RoleActivity_ViewBinding(RoleActivity target, View source) {
		this.target = target;

		target.recycler = Utils.findRequiredViewAsType(source, R.id.role_recycler, "field 'recycler'", RecyclerView.class);
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		RoleActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recycler = null;
		target.progress = null;
	}
}
