/*
 * Holds the sixteen views of one holder_images row and one "empty" TextView. The row has three
 * numbered slots, and each slot has a photo ImageView, an icon ImageView, a TextView, a
 * LinearLayout and an "add" LinearLayout. newInstance inflates the layout, and the constructor
 * binds every field through ButterKnife, so callers get a holder whose fields are all filled.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class ImagesHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.holder_images_photo1)		public ImageView photo1;
	@BindView(R.id.holder_images_photo2)		public ImageView photo2;
	@BindView(R.id.holder_images_photo3)		public ImageView photo3;
	@BindView(R.id.holder_images_icon1)			public ImageView icon1;
	@BindView(R.id.holder_images_icon2)			public ImageView icon2;
	@BindView(R.id.holder_images_icon3)			public ImageView icon3;
	@BindView(R.id.holder_images_text1)			public TextView text1;
	@BindView(R.id.holder_images_text2)			public TextView text2;
	@BindView(R.id.holder_images_text3)			public TextView text3;
	@BindView(R.id.holder_images_layout1)		public LinearLayout layout1;
	@BindView(R.id.holder_images_layout2)		public LinearLayout layout2;
	@BindView(R.id.holder_images_layout3)		public LinearLayout layout3;
	@BindView(R.id.holder_images_add1)			public LinearLayout add1;
	@BindView(R.id.holder_images_add2)			public LinearLayout add2;
	@BindView(R.id.holder_images_add3)			public LinearLayout add3;
	@BindView(R.id.holder_images_empty)			public TextView empty;

	/**
	 * The constructor is package-private, so code outside this package gets holders only through
	 * newInstance.
	 */
	ImagesHolder(View itemView) {
		super(itemView);
		// ButterKnife.bind finds ImagesHolder_ViewBinding and runs its constructor, which fills
		// every @BindView field; before this line all of them are null.
		ButterKnife.bind(this, itemView);
	}

	/**
	 * Passing parent gives the inflated row the parent's layout params, while attachToRoot false
	 * leaves the RecyclerView to attach the row itself.
	 */
	public static ImagesHolder newInstance(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_images, parent, false);
		return new ImagesHolder(itemView);
	}
}
