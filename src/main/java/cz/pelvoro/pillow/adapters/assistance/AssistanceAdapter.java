/*
 * Feeds a RecyclerView with a fixed header row, then a fixed "when accident" row, then one row per
 * assistance case, and forwards taps to an AssistanceListener. getItemViewType picks the row type
 * from the position alone. onCreateViewHolder builds a HeaderButtonHolder or an AssistanceHolder
 * for that type, and onBindViewHolder fills it, reading case i at position i + 2. Both setters
 * replace their data and redraw every row. The product codelist is optional and only affects the
 * case icons.
 */
package cz.pelvoro.pillow.adapters.assistance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.models.assistance.GwtXmlParGACase;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

import java.util.ArrayList;
import java.util.List;

public class AssistanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_WHEN_ACCIDENT = 1;
	private static final int TYPE_ASSISTANCE = 2;
	private AssistanceListener listener;
	private List<GwtXmlParGACase> assistanceCases;
	private GwtXmlCodelistEntries products;

	public AssistanceAdapter(AssistanceListener listener) {
		this.listener = listener;
		// An empty list lets getItemCount report the two fixed rows before any cases are set.
		assistanceCases = new ArrayList<>();
	}

	/**
	 * The given list is stored as is and getItemCount calls its size, so passing null breaks the
	 * adapter.
	 */
	public void setAssistanceCases(List<GwtXmlParGACase> assistanceCases) {
		this.assistanceCases = assistanceCases;
		notifyDataSetChanged();
	}

	/**
	 * May stay null, in which case every case row shows no icon.
	 */
	public void setProducts(GwtXmlCodelistEntries products) {
		this.products = products;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEAD) {
			return HeaderButtonHolder.newInstance(parent);
		} else if (viewType == TYPE_WHEN_ACCIDENT || viewType == TYPE_ASSISTANCE) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_assistance, parent, false);
			return new AssistanceHolder(view);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_HEAD) {
			HeaderButtonHolder holder1 = (HeaderButtonHolder) holder;
			Context context = holder1.buttonNew.getContext();
			holder1.buttonNew.setText(R.string.assistance_and_damages);
			holder1.buttonNew.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_phone_button_white), null, null, null);
			holder1.buttonNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onButtonClick();
				}
			});
			holder1.image.setImageResource(R.drawable.pillow_assistance);
		} else if (getItemViewType(position) == TYPE_WHEN_ACCIDENT) {
			AssistanceHolder holder1 = (AssistanceHolder) holder;
			holder1.text2.setText(R.string.when_accident);
			holder1.text1.setVisibility(View.GONE);
			holder1.text3.setVisibility(View.GONE);
			holder1.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onWhenAccidentClick();
				}
			});
			holder1.icon.setImageResource(R.drawable.ic_product_ap1);
			holder1.buttonLayout.setVisibility(View.GONE);
		} else {
			// the header and the "when accident" rows come before the cases
			GwtXmlParGACase assistanceCase = assistanceCases.get(position - 2);
			PolicyCacheEntry policy = assistanceCase.getPolicy();
			AssistanceHolder holder1 = (AssistanceHolder) holder;
			// Sets the row visible with full width and wrap-content height before it is filled.
			setRowVisibility(holder1.view, true);
			holder1.text1.setText(assistanceCase.getCreatedText());
			// Visibility is set again because a reused holder may have been the "when accident"
			// row, which hides text1 and text3.
			holder1.text1.setVisibility(View.VISIBLE);
			holder1.text2.setText(R.string.vehicle_assistance);
			holder1.text2.setVisibility(View.VISIBLE);
			String name;
			// The policy name wins over the vehicle name, and text3 is hidden when the chosen name
			// is empty.
			if (policy != null) {
				name = policy.getName();
			} else {
				name = assistanceCase.getVehicleName();
			}
			holder1.text3.setText(name);
			holder1.text3.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
			// The map button appears only when the case has a non-empty tracking link. Otherwise
			// it is hidden so a reused holder does not keep an earlier case's button.
			if (!TextUtils.isEmpty(assistanceCase.getTrackingHttpLink())) {
				holder1.buttonLayout.setVisibility(View.VISIBLE);
				holder1.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onMapClick(assistanceCase);
					}
				});
			} else {
				holder1.buttonLayout.setVisibility(View.GONE);
			}
			holder1.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onAssistanceClick(assistanceCase);
				}
			});
			// Looks up the PRODUKT entry whose value equals the policy's product code and reads
			// its IKONA value. For example, IKONA "AP2" gets the same icon as "AP1". An unknown
			// value, or a missing codelist or policy, sets resource 0, which leaves the icon
			// empty.
			if (products != null && policy != null) {
				String iconName = products.getEntryByStringValue("PRODUKT", policy.getProductCode()).getStringValue("IKONA");
				switch (iconName) {
					case "AP1":
					case "AP2":
						holder1.icon.setImageResource(R.drawable.ic_product_ap1);
						break;
					case "produkt-domov":
						holder1.icon.setImageResource(R.drawable.ic_product_pm1);
						break;
					case "produkt-zivot":
                        holder1.icon.setImageResource(R.drawable.ic_product_rp1);
						break;
					default:
						holder1.icon.setImageResource(0);
						break;
				}
			} else {
                holder1.icon.setImageResource(0);
			}
		}
	}

	/**
	 * A hidden row gets 0 by 0 layout params so it takes no space in the list. A visible row gets
	 * full width and wrap-content height.
	 */
	private void setRowVisibility(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		view.setLayoutParams(visible ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
	}

	@Override
	public int getItemCount() {
		// Two extra rows cover the header and the "when accident" row. For example, 3 cases give 5
		// rows, with the cases at positions 2 to 4.
		return assistanceCases.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) return TYPE_HEAD;
		if (position == 1) return TYPE_WHEN_ACCIDENT;
		return TYPE_ASSISTANCE;
	}

	/**
	 * Receives taps on the header button, the "when accident" row, a case row and a case's map
	 * button.
	 */
	public interface AssistanceListener {
		void onButtonClick();

		void onWhenAccidentClick();

		void onAssistanceClick(GwtXmlParGACase assistanceCase);

		void onMapClick(GwtXmlParGACase assistanceCase);
	}

	class AssistanceHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.holder_assistance_button_layout)
		LinearLayout buttonLayout;
		@BindView(R.id.holder_assistance_button)
		Button button;
		@BindView(R.id.holder_assistance_text1)
		TextView text1;
		@BindView(R.id.holder_assistance_text2)
		TextView text2;
		@BindView(R.id.holder_assistance_text3)
		TextView text3;
		@BindView(R.id.holder_assistance_picture)
		ImageView icon;
		/**
		 * Keeps the item view so the adapter can set its visibility, layout params and click
		 * listener.
		 */
		View view;

		public AssistanceHolder(View itemView) {
			super(itemView);
			view = itemView;
			// ButterKnife.bind fills the @BindView fields through
			// AssistanceAdapter$AssistanceHolder_ViewBinding.
			ButterKnife.bind(this, itemView);
		}
	}

}
