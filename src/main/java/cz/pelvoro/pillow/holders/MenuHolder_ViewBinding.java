/*
 * Binds and clears the four view fields of a MenuHolder, and each id must exist in the row.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class MenuHolder_ViewBinding implements Unbinder {
	private MenuHolder target;

	public MenuHolder_ViewBinding(MenuHolder target, View source) {
		this.target = target;

		target.text = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'text'", TextView.class);
		target.image = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'image'", ImageView.class);
		// spaceTop is declared as a plain View, so findRequiredView is used without a type check
		// and any view class with this id is accepted.
		target.spaceTop = Utils.findRequiredView(source, R.id.menu_space_top, "field 'spaceTop'");
		target.imageArrow = Utils.findRequiredViewAsType(source, R.id.menu_arrow, "field 'imageArrow'", ImageView.class);
	}

	@Override
	public void unbind() {
		// unbind may run only once, because target is cleared first and a repeat call reaches the
		// IllegalStateException. The holder's view field is not part of the binding and stays set.
		MenuHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.text = null;
		target.image = null;
		target.spaceTop = null;
		target.imageArrow = null;
	}
}
