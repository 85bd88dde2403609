/*
 * Holds one holder_radio row with a single bound RadioButton and keeps the inflated root in view.
 * newInstance inflates the row unattached, because RecyclerView attaches rows itself.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class RadioHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.settings_radio) public RadioButton radioSetting;

	public View view;

	public RadioHolder(View itemView) {
		super(itemView);
		this.view = itemView;

		// This fills radioSetting through RadioHolder_ViewBinding.
		ButterKnife.bind(this,itemView);
	}

	public static RadioHolder newInstance(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_radio, parent, false);

		return new RadioHolder(itemView);
	}

}
