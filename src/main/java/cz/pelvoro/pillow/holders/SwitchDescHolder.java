/*
 * Holds one holder_desc_switch row, with a SwitchCompat, two TextViews, a LinearLayout and the
 * inflated root in view. The layout name differs from the class name, so changes to this row go
 * into holder_desc_switch. newInstance inflates the row unattached, and the constructor binds the
 * four views.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class SwitchDescHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.holder_switch_switch) public SwitchCompat swi;
	@BindView(R.id.holder_switch_desc) public TextView textDesc;
	@BindView(R.id.holder_switch_confirm) public TextView textConfirm;
	@BindView(R.id.holder_switch_layout) public LinearLayout layout;

	public View view;

	public SwitchDescHolder(View itemView) {
		super(itemView);
		this.view = itemView;

		// After this call, swi, textDesc, textConfirm and layout are all non-null.
		ButterKnife.bind(this,itemView);
	}

	public static SwitchDescHolder newInstance(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_desc_switch, parent, false);

		return new SwitchDescHolder(itemView);
	}

}
