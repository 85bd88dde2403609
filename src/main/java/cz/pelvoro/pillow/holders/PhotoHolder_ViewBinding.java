/*
 * Binds the three view fields of a PhotoHolder from its row and clears them on unbind, after which
 * the binding no longer refers to the holder.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PhotoHolder_ViewBinding implements Unbinder {
	private PhotoHolder target;

	public PhotoHolder_ViewBinding(PhotoHolder target, View source) {
		this.target = target;

		// A missing id or a view of another class makes the lookup fail with the quoted field
		// name, instead of storing null.
		target.photo = Utils.findRequiredViewAsType(source, R.id.holder_photo_photo, "field 'photo'", ImageView.class);
		target.layout = Utils.findRequiredViewAsType(source, R.id.holder_photo_layout, "field 'layout'", RelativeLayout.class);
		target.remove = Utils.findRequiredViewAsType(source, R.id.holder_photo_remove, "field 'remove'", ImageView.class);
	}

	@Override
	public void unbind() {
		// A second unbind throws, because target was already nulled.
		PhotoHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.photo = null;
		target.layout = null;
		target.remove = null;
	}
}
