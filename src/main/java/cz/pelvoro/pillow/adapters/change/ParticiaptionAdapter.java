/*
 * Drives a RecyclerView that lists one radio row per possible variant of the policy's HP risk,
 * followed by a bonus text, a switch, an info text and a continue button. Picking an HP variant
 * rewrites the VA variant by replacing the HP prefix in the chosen code. Unless the SZ risk is in
 * _NO_GAP mode, it rewrites the SZ, OV and ZV variants the same way. The switch moves SZ, OV and
 * ZV between their first possible variant and the HP-derived one. Text and switch rows are shown
 * only while SZ, OV or ZV is active, and every edit lands in the shared policy handed to the
 * listener on continue.
 */
package cz.pelvoro.pillow.adapters.change;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.RadioHolder;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.TextHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Utils;

public class ParticiaptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * View types; getItemViewType chooses them from the position relative to getVariantsCount.
	 */
	protected static final int TYPE_RADIO = 0;
	protected static final int TYPE_TEXT = 1;
	protected static final int TYPE_SWITCH = 2;
	protected static final int TYPE_BUTTON = 3;

	/**
	 * Order of the rows that follow the variant rows.
	 */
	private static final int TEXT_BONUS = 0;
	private static final int SWITCH_ZERO = 1;
	private static final int TEXT_BONUS_INFO = 2;
	private static final int BUTTON_CONTINUE = 3;

	GwtXmlParPolicy policy;
	GwtXmlCodelistEntries APVariants;
	/**
	 * Participation codelist; while it is null, no variant rows are listed.
	 */
	GwtXmlCodelistEntries participations;
	ParticipationListener listener;

	public ParticiaptionAdapter(GwtXmlParPolicy policy, GwtXmlCodelistEntries APVariants, GwtXmlCodelistEntries participations, ParticipationListener listener)
	{
		this.policy = policy;
		this.APVariants = APVariants;
		this.participations = participations;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if(viewType == TYPE_RADIO)
		{
			return RadioHolder.newInstance(parent);
		}
		else if(viewType == TYPE_TEXT)
		{
			return TextHolder.newInstance(parent);
		}
		else if(viewType == TYPE_BUTTON)
		{
			return OrangeButtonHolder.newInstance(parent);
		}

		// Any other type, TYPE_SWITCH included, gets the switch row.
		return SwitchHolder.newInstance(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		// Looked up on every bind, so the rows reflect the policy after earlier edits.
		final GwtXmlParInsuranceRisk szRisk = policy.getRiskIdStartsWith("SZ");
		final GwtXmlParInsuranceRisk ovRisk = policy.getRiskIdStartsWith("OV");
		final GwtXmlParInsuranceRisk zvRisk = policy.getRiskIdStartsWith("ZV");
		// The text and switch rows only matter when one of these risks is active.
		boolean showOptions = szRisk != null && szRisk.getActive() || ovRisk != null && ovRisk.getActive() || zvRisk != null && zvRisk.getActive();
		if(holder instanceof OrangeButtonHolder)
		{
			OrangeButtonHolder buttonHolder = (OrangeButtonHolder) holder;
			setRowVisibility(buttonHolder.itemView, true);
			buttonHolder.button.setText(R.string.cont);
			buttonHolder.button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onContinueClick(policy);
				}
			});
		}
		else if(holder instanceof TextHolder)
		{
			TextHolder textHolder = (TextHolder) holder;
			Context context = textHolder.view.getContext();
			if(showOptions)
			{
				setRowVisibility(textHolder.itemView, true);
				// The first text row follows the variant rows; the one at count plus 2 shows the
				// info text.
				if(position == getVariantsCount())
				{
					String text = context.getString(R.string.bonus_participation);
					Spannable spannable = new SpannableString(text);
					// Colours the first line of the string with the theme's baseColor; a string
					// without a newline stays uncoloured.
					int index = text.indexOf('\n');
					int baseColor = Utils.getAttrColor(context, R.attr.baseColor);
					if(index > -1)
					{
						spannable.setSpan(new ForegroundColorSpan(baseColor), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					textHolder.text.setText(spannable);
				}
				else
				{
					textHolder.text.setText(R.string.bonus_participation_info);
				}
			}
			else
			{
				setRowVisibility(textHolder.itemView, false);
			}
		}
		else if(holder instanceof SwitchHolder)
		{
			SwitchHolder switchHolder = (SwitchHolder) holder;
			if(showOptions)
			{
				setRowVisibility(switchHolder.itemView, true);
				Context context = switchHolder.switchSetting.getContext();
				String text = "";
				if(szRisk != null)
				{
					// The label comes from SZ's first possible variant, which is the one the
					// switch selects.
					String firstVariant = szRisk.getPossibleVariants().get(0);
					text = GwtXmlParInsuranceRisk.getParticipationText(context, szRisk.getId(), firstVariant, APVariants, participations, policy.getCurrency(), false);
				}
				switchHolder.switchSetting.setText(text);
				// The switch is on when the SZ variant is a _NO_GAP code.
				boolean noZero = szRisk.getVariant().contains("_NO_GAP");
				// Detached first, so setting the state on a recycled view doesn't fire the old
				// callback.
				switchHolder.switchSetting.setOnCheckedChangeListener(null);
				switchHolder.switchSetting.setChecked(noZero);
				switchHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
					{
						// Looked up again at click time instead of using the values captured at
						// bind.
						GwtXmlParInsuranceRisk szRisk = policy.getRiskIdStartsWith("SZ");
						GwtXmlParInsuranceRisk ovRisk = policy.getRiskIdStartsWith("OV");
						GwtXmlParInsuranceRisk zvRisk = policy.getRiskIdStartsWith("ZV");
						if(checked)
						{
							szRisk.setVariant(szRisk.getPossibleVariants().get(0)); //Vždy změnit na první
							ovRisk.setVariant(ovRisk.getPossibleVariants().get(0)); //Vždy změnit na první
							zvRisk.setVariant(zvRisk.getPossibleVariants().get(0)); //Vždy změnit na první
						}
						else
						{
							// Derives each code from the HP variant by replacing every HP; for
							// example, HP_A becomes SZ_A.
							GwtXmlParInsuranceRisk hpRisk = policy.getRiskIdStartsWith("HP");
							szRisk.setVariant(hpRisk.getVariant().replace("HP", "SZ")); //Změnit na variantu k vybranému HP
							ovRisk.setVariant(hpRisk.getVariant().replace("HP", "OV")); //Změnit na variantu k vybranému HP
							zvRisk.setVariant(hpRisk.getVariant().replace("HP", "ZV")); //Změnit na variantu k vybranému HP
						}
					}
				});
			}
			else
			{
				setRowVisibility(switchHolder.itemView, false);
			}
		}
		else if(holder instanceof RadioHolder)
		{
			RadioHolder radioHolder = (RadioHolder) holder;
			setRowVisibility(radioHolder.itemView, true);
			Context context = radioHolder.view.getContext();
			// Variant rows sit at positions 0 to count minus 1, so the position indexes HP's
			// possible variants directly.
			if(position < getVariantsCount())
			{
				final GwtXmlParInsuranceRisk hpRisk = policy.getRiskIdStartsWith("HP");
				final String variant = hpRisk.getPossibleVariants().get(position);
				String text = GwtXmlParInsuranceRisk.getParticipationText(context, hpRisk.getId(), variant, APVariants, participations, policy.getCurrency(), false);
				radioHolder.radioSetting.setText(text);
				// Detached first, so setting the state on a recycled view doesn't change the HP
				// variant.
				radioHolder.radioSetting.setOnCheckedChangeListener(null);
				radioHolder.radioSetting.setChecked(variant.equals(hpRisk.getVariant()));
				radioHolder.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
					{
						if(checked)
						{
							GwtXmlParInsuranceRisk hpRisk = policy.getRiskIdStartsWith("HP");
							hpRisk.setVariant(variant);
							GwtXmlParInsuranceRisk vaRisk = policy.getRiskIdStartsWith("VA");
							// VA always follows the chosen HP variant.
							vaRisk.setVariant(variant.replace("HP", "VA"));

							GwtXmlParInsuranceRisk szRisk = policy.getRiskIdStartsWith("SZ");
							GwtXmlParInsuranceRisk ovRisk = policy.getRiskIdStartsWith("OV");
							GwtXmlParInsuranceRisk zvRisk = policy.getRiskIdStartsWith("ZV");
							// In _NO_GAP mode SZ, OV and ZV keep their current variant; otherwise
							// they track HP.
							if(!szRisk.getVariant().contains("_NO_GAP"))
							{
								szRisk.setVariant(variant.replace("HP", "SZ")); //Změnit na variantu k vybranému HP
								ovRisk.setVariant(variant.replace("HP", "OV")); //Změnit na variantu k vybranému HP
								zvRisk.setVariant(variant.replace("HP", "ZV")); //Změnit na variantu k vybranému HP
							}

							// The rebind unchecks the previously chosen radio, because each
							// checked state is recomputed from the HP variant.
							notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	/**
	 * Besides visibility, the layout params are set to 0 by 0 so a hidden row takes no space, and
	 * they are restored to full width and wrapped height when the row is shown.
	 */
	private void setRowVisibility(View view, boolean visible)
	{
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		view.setLayoutParams(visible ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) :
			new RecyclerView.LayoutParams(0, 0));
	}

	private int getVariantsCount()
	{
		// Needs an HP risk whenever participations is set.
		GwtXmlParInsuranceRisk hpRisk = policy.getRiskIdStartsWith("HP");
		return participations != null ? hpRisk.getPossibleVariants().size() : 0;
	}


	@Override
	public int getItemCount()
	{
		// Variant rows plus bonus text, switch, info text and button; for example, 3 variants give
		// 7 rows.
		return getVariantsCount() + 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		// With 3 variants: 0 to 2 radio, 3 text, 4 switch, 5 text, 6 button.
		if(position < getVariantsCount())
		{
			return TYPE_RADIO;
		}
		else if(position == getVariantsCount() || position == getVariantsCount() + 2)
		{
			return TYPE_TEXT;
		}
		else if(position == getVariantsCount() + 3)
		{
			return TYPE_BUTTON;
		}
		else
		{
			return TYPE_SWITCH;
		}
	}

	/**
	 * Receives the edited policy when the continue button is tapped.
	 */
	public interface ParticipationListener
	{
		void onContinueClick(GwtXmlParPolicy policy);
	}
}
