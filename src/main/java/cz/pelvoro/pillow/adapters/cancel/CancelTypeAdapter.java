/*
 * Shows one radio row per cancel type, then a single continue button, and reports the chosen type
 * to a CancelTypeListener. The selection lives in selectedCancelType. Checking a radio stores its
 * type and redraws every row so the other radios show unchecked. The button calls onSelect only
 * once a type has been selected. Positions below the list size are radios, and the last position
 * is the button.
 */
package cz.pelvoro.pillow.adapters.cancel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.RadioHolder;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelType;

import java.util.List;

public class CancelTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_RADIO = 0;
	private static final int TYPE_BUTTON = 1;
	private List<GwtXmlParCancelType> cancelTypes;
	/**
	 * Null means nothing is selected. A non-null value is matched to a row by comparing getId.
	 */
	private GwtXmlParCancelType selectedCancelType;
	private CancelTypeListener listener;

	public CancelTypeAdapter(List<GwtXmlParCancelType> cancelTypes, GwtXmlParCancelType selectedCancelType, CancelTypeListener listener) {
		this.cancelTypes = cancelTypes;
		this.selectedCancelType = selectedCancelType;
		this.listener = listener;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_RADIO) {
			return RadioHolder.newInstance(parent);
		} else if (viewType == TYPE_BUTTON) {
			return OrangeButtonHolder.newInstance(parent);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Chooses the binding by holder class, which lines up with the types from getItemViewType.
		if (holder instanceof RadioHolder) {
			RadioHolder holder1 = (RadioHolder) holder;
			GwtXmlParCancelType cancelType = cancelTypes.get(position);
			holder1.radioSetting.setText(cancelType.getName());
			// Detaching the listener first keeps setChecked below from firing a listener left over
			// from a recycled holder.
			holder1.radioSetting.setOnCheckedChangeListener(null);
			// When nothing is selected, the radio's checked state is left as it is.
			if (selectedCancelType != null) {
				holder1.radioSetting.setChecked(selectedCancelType.getId().equals(cancelType.getId()));
			}
			holder1.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					// Only a newly checked radio changes the selection. The full redraw then
					// unchecks the previously selected row.
					if (checked) {
						selectedCancelType = cancelType;
						notifyDataSetChanged();
					}
				}
			});
		} else if (holder instanceof OrangeButtonHolder) {
			OrangeButtonHolder holder1 = (OrangeButtonHolder) holder;
			holder1.button.setText(R.string.cont);
			holder1.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps made before any type is selected do nothing.
					if (selectedCancelType != null) listener.onSelect(selectedCancelType);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// One extra row holds the button. For example, 3 types give 4 rows, with the button at
		// position 3.
		return cancelTypes.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < cancelTypes.size() ? TYPE_RADIO : TYPE_BUTTON;
	}

	public interface CancelTypeListener {

		void onSelect(GwtXmlParCancelType cancelType);
	}
}
