/*
 * Binds the four view fields of a SwitchDescHolder to their holder_switch ids and clears them on
 * unbind.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SwitchDescHolder_ViewBinding implements Unbinder {
	private SwitchDescHolder target;

	public SwitchDescHolder_ViewBinding(SwitchDescHolder target, View source) {
		this.target = target;

		// swi must be the appcompat SwitchCompat rather than the platform Switch, and any other
		// class under this id makes the lookup fail.
		target.swi = Utils.findRequiredViewAsType(source, R.id.holder_switch_switch, "field 'swi'", SwitchCompat.class);
		target.textDesc = Utils.findRequiredViewAsType(source, R.id.holder_switch_desc, "field 'textDesc'", TextView.class);
		target.textConfirm = Utils.findRequiredViewAsType(source, R.id.holder_switch_confirm, "field 'textConfirm'", TextView.class);
		target.layout = Utils.findRequiredViewAsType(source, R.id.holder_switch_layout, "field 'layout'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		// Only one unbind is allowed per binding, because target is cleared first and a repeat
		// call throws.
		SwitchDescHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.swi = null;
		target.textDesc = null;
		target.textConfirm = null;
		target.layout = null;
	}
}
