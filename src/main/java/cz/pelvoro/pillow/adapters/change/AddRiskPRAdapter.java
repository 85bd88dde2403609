/*
 * Drives a RecyclerView that edits one insurance risk of a policy. A switch turns the risk on or
 * off, option rows pick its limit variant, and value rows show its price and the assistance price.
 * Positions come from a fixed layout shifted by getLimitsCount, the number of variant rows. As a
 * result, getItemCount, getItemViewType and onBindViewHolder all depend on limitsPR, APVariants
 * and the risk's possible variants. Each edit writes into the shared policy, is reported through
 * listener.onPolicyChange and rebinds the whole list, because activation and variant choice change
 * what other rows show.
 */
package cz.pelvoro.pillow.adapters.change;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.MenuHolder;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.RadioHolder;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.TextHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

public class AddRiskPRAdapter extends AddRiskAdapter
{
	/**
	 * Row identifiers returned as view types; several of them also serve as base positions to
	 * which getLimitsCount is added.
	 */
	private static final int SWITCH_POJISTENO = 0;
	private static final int TITLE_LIMIT = 1;
	private static final int TITLE_DALSI_VLASTNOSTI = 2;
	private static final int VALUE_CENA = 3;
	private static final int VALUE_CENA_ASISTENCE = 4;
	private static final int TEXT_CENA_ASISTENCE = 5;
	private static final int MENU_PODMINKY = 6;
	private static final int BUTTON_CONTINUE = 7;

	/**
	 * Limit codelist used for the variant labels; until it is set, getLimitsCount is 0 and no
	 * variant rows exist.
	 */
	GwtXmlCodelistEntries limitsPR;

	public AddRiskPRAdapter(String riskId, GwtXmlParPolicy policy, GwtXmlCodelistEntries APVariants, GwtXmlCodelistEntries asist, boolean variantChanged, AddRiskListener listener)
	{
		super(riskId, policy, APVariants, asist, variantChanged, listener);
	}

	public void setLimitsPR(GwtXmlCodelistEntries limitsPR)
	{
		this.limitsPR = limitsPR;
		// Rebinds because the row count depends on limitsPR.
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		String currencyCode = policy.getCurrency();

		if(holder instanceof SwitchHolder)
		{
			SwitchHolder switchHolder = (SwitchHolder) holder;
			switchHolder.switchSetting.setText(R.string.insured);
			// Detaching the listener first stops setChecked on a recycled view from firing the
			// previous row's callback and writing into the risk.
			switchHolder.switchSetting.setOnCheckedChangeListener(null);
			switchHolder.switchSetting.setChecked(risk.getActive());
			switchHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
				{
					risk.setActive(checked);
					listener.onPolicyChange(policy);
					// Full rebind, because toggling moves getItemCount between 2 and 8 plus the
					// limit count.
					notifyDataSetChanged();
				}
			});
		}
		else if(holder instanceof TitleHolder)
		{
			TitleHolder titleHolder = (TitleHolder) holder;
			if(position == TITLE_LIMIT)
			{
				// PR2 carries two limits, health and property, so its heading differs.
				if("PR2".equals(riskId))
				{
					titleHolder.textTitle.setText(R.string.limit_health_property);
				}
				else
				{
					titleHolder.textTitle.setText(R.string.limit);
				}
			}
			else if(position == TITLE_DALSI_VLASTNOSTI + getLimitsCount())
			{
				titleHolder.textTitle.setText(R.string.other_properties);
			}
		}
		else if(holder instanceof ValueHolder)
		{
			ValueHolder valueHolder = (ValueHolder) holder;
			// No click handler is set on these rows, so the arrow is swapped for the spacer view.
			valueHolder.imageArrow.setVisibility(View.GONE);
			valueHolder.viewNoArrow.setVisibility(View.VISIBLE);
			Context context = valueHolder.itemView.getContext();
			// Subtracting the limit count maps the row back to its fixed slot; for example, with 3
			// limits position 6 gives VALUE_CENA.
			switch(position - getLimitsCount())
			{
				case VALUE_CENA:
				{
					valueHolder.textTitle.setText(context.getString(R.string.price) + " " + policy.getFrequencyText(context).toLowerCase());
					valueHolder.textValue.setText(risk.getPriceOnceText(context, policy.getFrequency(), currencyCode));
					// The price is shown only while the risk is active.
					setRowVisibility(valueHolder.itemView, risk.getActive());
				}
				break;
				case VALUE_CENA_ASISTENCE:
				{
					valueHolder.textTitle.setText(R.string.price_of_assistance);
					// First risk whose id starts with AS; if none exists, the row's value and
					// visibility stay as the recycled view had them.
					GwtXmlParInsuranceRisk asRisk = policy.getRiskIdStartsWith("AS");
					if(asRisk != null)
					{
						valueHolder.textValue.setText(asRisk.getPriceOnceText(context, policy.getFrequency(), currencyCode) + " " + policy.getFrequencyText(context).toLowerCase());
						// Shown only when assistance is not active on its own but this risk is.
						setRowVisibility(valueHolder.itemView, !asRisk.getActive() && risk.getActive());
					}
				}
				break;
			}
		}
		else if(holder instanceof MenuHolder)
		{
			MenuHolder menuHolder = (MenuHolder) holder;
			// insuranceTermsDocumentId comes from the base class; without it the conditions row
			// collapses.
			if(insuranceTermsDocumentId != null)
			{
				menuHolder.text.setText(R.string.conditions);
				menuHolder.view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onMenuClick();
					}
				});
				setRowVisibility(menuHolder.itemView, true);
			}
			else
			{
				setRowVisibility(menuHolder.itemView, false);
			}
		}
		else if(holder instanceof RadioHolder)
		{
			RadioHolder radioHolder = (RadioHolder) holder;
			Context context = radioHolder.view.getContext();
			// Variant rows occupy positions 2 through 1 plus the limit count, so the position
			// minus 2 indexes the possible variants.
			if(position < 2 + getLimitsCount())
			{
				final String variant = risk.getPossibleVariants().get(position - 2);
				String text;
				// PR2 shows both of its limits, one per line.
				if("PR2".equals(riskId))
				{
					text = context.getString(R.string.health) + " " + GwtXmlParInsuranceRisk.getLimit1PRText(context, variant, APVariants, limitsPR, currencyCode) + "\n" +
						context.getString(R.string.property) + " " + GwtXmlParInsuranceRisk.getLimit2PRText(context, variant, APVariants, limitsPR, currencyCode);
				}
				else
				{
					text = GwtXmlParInsuranceRisk.getLimit1PRText(context, variant, APVariants, limitsPR, currencyCode);
				}
				radioHolder.radioSetting.setText(text);
				radioHolder.radioSetting.setOnCheckedChangeListener(null);
				// An inactive risk shows no variant as chosen.
				radioHolder.radioSetting.setChecked(risk.getActive() && variant.equals(risk.getVariant()));
				radioHolder.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
					{
						// Only the newly checked button acts; the rebind clears the previous one,
						// because every checked state is recomputed from risk.getVariant.
						if(checked)
						{
							risk.setVariant(variant);
							listener.onPolicyChange(policy);
							notifyDataSetChanged();
						}
					}
				});
			}
		}
		else if(holder instanceof TextHolder)
		{
			TextHolder textHolder = (TextHolder) holder;
			String newText;
			// Assumes the policy holds an AS risk; it is read both for the variant text and for
			// visibility.
			GwtXmlParInsuranceRisk asRisk = policy.getRiskIdStartsWith("AS");
			if(APVariants != null && asist != null)
			{
				String variantText = GwtXmlParInsuranceRisk.getVariantASText(asRisk.getVariant(), APVariants, asist);
				// String.replace swaps every literal % in the description for the assistance
				// variant text; when the codelists are missing, the placeholder is simply removed.
				newText = textHolder.text.getContext().getString(R.string.pr1_desc).replace("%", variantText);
			}
			else
			{
				newText = textHolder.text.getContext().getString(R.string.pr1_desc).replace("%", "");
			}

			textHolder.text.setText(newText);

			setRowVisibility(textHolder.itemView, !asRisk.getActive() && risk.getActive());
		}
		else if(holder instanceof OrangeButtonHolder)
		{
			OrangeButtonHolder buttonHolder = (OrangeButtonHolder) holder;
			buttonHolder.button.setText(R.string.cont);
			buttonHolder.button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onContinueClick();
				}
			});
		}
	}

	/**
	 * Number of limit variant rows; it is 0 unless limitsPR, APVariants and the possible-variant
	 * list are all present.
	 */
	private int getLimitsCount()
	{
		return limitsPR != null && APVariants != null && risk.getPossibleVariants() != null ? risk.getPossibleVariants().size() : 0;
	}

	@Override
	public int getItemCount()
	{
		// An inactive risk shows only the continue button and the conditions row.
		return risk.getActive() ? 8 + getLimitsCount() : 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Maps a position to a row id. With 3 limits and an active risk there are 11 rows: 0
		// continue, 1 title, 2 to 4 variants, 5 title, 6 and 7 switch id, 8 assistance price, 9
		// price, 10 conditions. When the risk is inactive, only 0 and 1 exist.
		if(position == 0)
		{
			return BUTTON_CONTINUE;
		}
		else if(!risk.getActive() && position == 1)
		{
			return MENU_PODMINKY;
		}
		else if(position == TITLE_LIMIT || position == TITLE_DALSI_VLASTNOSTI + getLimitsCount())
		{
			return TITLE_LIMIT;
		}
		else if(position == 6 + getLimitsCount())
		{
			return VALUE_CENA;
		}
		else if(position > TITLE_LIMIT && position < TITLE_DALSI_VLASTNOSTI + getLimitsCount())
		{
			return TITLE_DALSI_VLASTNOSTI;
		}
		else if(position == 7 + getLimitsCount())
		{
			return MENU_PODMINKY;
		}
		else if(position == 5 + getLimitsCount())
		{
			return VALUE_CENA_ASISTENCE;
		}
		else
		{
			return SWITCH_POJISTENO;
		}
	}
}
