/*
 * Binds the one Button field of an OrangeButtonHolder and clears it again on unbind.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class OrangeButtonHolder_ViewBinding implements Unbinder {
	private OrangeButtonHolder target;

	public OrangeButtonHolder_ViewBinding(OrangeButtonHolder target, View source) {
		this.target = target;

		// The lookup fails if the id is missing or the view is not a Button.
		target.button = Utils.findRequiredViewAsType(source, R.id.holder_orange_button_button, "field 'button'", Button.class);
	}

	@Override
	public void unbind() {
		OrangeButtonHolder target = this.target;
		// A second unbind throws, because target was already set to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.button = null;
	}
}
