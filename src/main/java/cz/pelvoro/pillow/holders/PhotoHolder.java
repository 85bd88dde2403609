/*
 * Holds one holder_photo row, with a photo ImageView, a RelativeLayout and a remove ImageView, and
 * keeps the inflated root in view. newInstance inflates the layout without attaching it, and the
 * constructor binds the three views through ButterKnife.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class PhotoHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.holder_photo_photo)		public ImageView photo;
	@BindView(R.id.holder_photo_layout)		public RelativeLayout layout;
	@BindView(R.id.holder_photo_remove)		public ImageView remove;

	public View view;

	public PhotoHolder(View itemView) {
		super(itemView);
		this.view = itemView;

		// This runs PhotoHolder_ViewBinding, after which photo, layout and remove are all
		// non-null.
		ButterKnife.bind(this, itemView);
	}

	public static PhotoHolder newInstance(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_photo, parent, false);

		return new PhotoHolder(itemView);
	}
}
