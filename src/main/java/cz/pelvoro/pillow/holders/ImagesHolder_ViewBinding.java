/*
 * Fills and clears the view fields of an ImagesHolder. The constructor looks up each of the
 * sixteen ids in the inflated row and stores the view in the matching public field, and unbind
 * sets them all back to null. The binding keeps the holder in target until unbind, which may run
 * only once.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ImagesHolder_ViewBinding implements Unbinder {
	private ImagesHolder target;

	/**
	 * ButterKnife.bind calls this constructor, and source must contain every id listed below.
	 */
	public ImagesHolder_ViewBinding(ImagesHolder target, View source) {
		this.target = target;

		// findRequiredViewAsType fails on a missing id or on a view of another class rather than
		// returning null, and the quoted field name goes into that error message, so every field
		// is non-null once the constructor returns.
		target.photo1 = Utils.findRequiredViewAsType(source, R.id.holder_images_photo1, "field 'photo1'", ImageView.class);
		target.photo2 = Utils.findRequiredViewAsType(source, R.id.holder_images_photo2, "field 'photo2'", ImageView.class);
		target.photo3 = Utils.findRequiredViewAsType(source, R.id.holder_images_photo3, "field 'photo3'", ImageView.class);
		target.icon1 = Utils.findRequiredViewAsType(source, R.id.holder_images_icon1, "field 'icon1'", ImageView.class);
		target.icon2 = Utils.findRequiredViewAsType(source, R.id.holder_images_icon2, "field 'icon2'", ImageView.class);
		target.icon3 = Utils.findRequiredViewAsType(source, R.id.holder_images_icon3, "field 'icon3'", ImageView.class);
		target.text1 = Utils.findRequiredViewAsType(source, R.id.holder_images_text1, "field 'text1'", TextView.class);
		target.text2 = Utils.findRequiredViewAsType(source, R.id.holder_images_text2, "field 'text2'", TextView.class);
		target.text3 = Utils.findRequiredViewAsType(source, R.id.holder_images_text3, "field 'text3'", TextView.class);
		target.layout1 = Utils.findRequiredViewAsType(source, R.id.holder_images_layout1, "field 'layout1'", LinearLayout.class);
		target.layout2 = Utils.findRequiredViewAsType(source, R.id.holder_images_layout2, "field 'layout2'", LinearLayout.class);
		target.layout3 = Utils.findRequiredViewAsType(source, R.id.holder_images_layout3, "field 'layout3'", LinearLayout.class);
		target.add1 = Utils.findRequiredViewAsType(source, R.id.holder_images_add1, "field 'add1'", LinearLayout.class);
		target.add2 = Utils.findRequiredViewAsType(source, R.id.holder_images_add2, "field 'add2'", LinearLayout.class);
		target.add3 = Utils.findRequiredViewAsType(source, R.id.holder_images_add3, "field 'add3'", LinearLayout.class);
		target.empty = Utils.findRequiredViewAsType(source, R.id.holder_images_empty, "field 'empty'", TextView.class);
	}

	@Override
	public void unbind() {
		// Copying target to a local and nulling this.target before clearing makes a second unbind
		// throw at the check instead of running again.
		ImagesHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling each field drops the holder's references to the row's views.
		target.photo1 = null;
		target.photo2 = null;
		target.photo3 = null;
		target.icon1 = null;
		target.icon2 = null;
		target.icon3 = null;
		target.text1 = null;
		target.text2 = null;
		target.text3 = null;
		target.layout1 = null;
		target.layout2 = null;
		target.layout3 = null;
		target.add1 = null;
		target.add2 = null;
		target.add3 = null;
		target.empty = null;
	}
}
