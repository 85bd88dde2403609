/*
 * Binds the RadioButton field of a RadioHolder and clears it on unbind.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class RadioHolder_ViewBinding implements Unbinder {
	private RadioHolder target;

	public RadioHolder_ViewBinding(RadioHolder target, View source) {
		this.target = target;

		// The lookup fails if the id is missing or the view is not a RadioButton.
		target.radioSetting = Utils.findRequiredViewAsType(source, R.id.settings_radio, "field 'radioSetting'", RadioButton.class);
	}

	@Override
	public void unbind() {
		// unbind works once, and repeating it throws.
		RadioHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.radioSetting = null;
	}
}
