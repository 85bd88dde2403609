/*
 * Holds one holder_orange_button row with a single bound Button and keeps the inflated root in
 * view. newInstance inflates the layout without attaching it, and the constructor binds the Button
 * through ButterKnife.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class OrangeButtonHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.holder_orange_button_button) public Button button;

	public View view;

	public OrangeButtonHolder(View itemView) {
		super(itemView);
		this.view = itemView;

		// From this call on, button is non-null.
		ButterKnife.bind(this,itemView);
	}

	public static OrangeButtonHolder newInstance(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_orange_button, parent, false);

		return new OrangeButtonHolder(itemView);
	}

}
