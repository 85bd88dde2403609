package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

/**
 * Assigns the two text fields of WherePropertyFragment by id. Every lookup throws, naming the
 * field, if the view is missing or has another type.
 */
public class WherePropertyFragment_ViewBinding implements Unbinder {
	private WherePropertyFragment target;

	public WherePropertyFragment_ViewBinding(WherePropertyFragment target, View source) {
		this.target = target;

		target.textName = Utils.findRequiredViewAsType(source, R.id.where_property_name, "field 'textName'", TextView.class);
		target.textAddress = Utils.findRequiredViewAsType(source, R.id.where_property_address, "field 'textAddress'", TextView.class);
	}

	@Override
	public void unbind() {
		WherePropertyFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textName = null;
		target.textAddress = null;
	}
}
