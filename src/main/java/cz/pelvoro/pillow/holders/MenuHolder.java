/*
 * Holds one holder_menu row, with a title TextView, an icon, a top spacer View and an arrow icon.
 * The view field keeps the inflated root for callers. newInstance inflates the layout and the
 * constructor binds the four views.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class MenuHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.menu_title)		public TextView text;
	@BindView(R.id.menu_icon)		public ImageView image;
	@BindView(R.id.menu_space_top)	public View spaceTop;
	@BindView(R.id.menu_arrow)		public ImageView imageArrow;

	public View view;

	public MenuHolder(View itemView) {
		super(itemView);
		// view refers to the same object as itemView.
		this.view = itemView;

		ButterKnife.bind(this, itemView);
	}

	/**
	 * With attachToRoot false, the RecyclerView attaches the row itself.
	 */
	public static MenuHolder newInstance(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_menu, parent, false);

		return new MenuHolder(itemView);
	}
}
