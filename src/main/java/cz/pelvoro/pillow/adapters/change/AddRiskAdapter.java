/*
 * Builds the rows of an Android RecyclerView that edits one insurance risk of a policy. The rows
 * are an on/off switch, an insured-amount row, a radio row per variant, value rows for repair
 * place, participations and prices, a conditions menu and a continue button. getItemViewType picks
 * a holder kind for each position, onCreateViewHolder inflates it, and onBindViewHolder fills it
 * from the shared policy and risk, collapsing rows that do not apply to the risk's id prefix. User
 * edits change the risk in place, call the listener's onPolicyChange, then rebind the whole list;
 * codelist setters also rebind, so labels appear once their data is set.
 */
package cz.pelvoro.pillow.adapters.change;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.EditHolder;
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

/**
 * Positions depend on whether the risk is active and on how many variant rows it has, so every
 * binding and type decision is recomputed from the current risk on each call.
 */
public class AddRiskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{



    /**
     * Fixed row positions; positions from 4 upward are shifted by getVariantsCount(), so with two
     * variants VALUE_MISTO_OPRAVY sits at position 6 and BUTTON_CONTINUE at 14.
     */
    private static final int SWITCH_POJISTENO = 0;
    private static final int EDIT_POJISTENO_NA = 1;
    /**
     * Shares position 1 with EDIT_POJISTENO_NA; getItemViewType decides between an edit row and a
     * value row from the vehicle price.
     */
    private static final int VALUE_POJISTENO_NA = 1;
    private static final int TEXT_POJISTENO_NA = 2;
    private static final int TITLE_VARIANTA = 3;
    private static final int VALUE_MISTO_OPRAVY = 4;
    private static final int VALUE_SPOLUUCAST_1 = 5;
    private static final int VALUE_SPOLUUCAST_2 = 6;
    private static final int TITLE_DALSI_VLASTNOSTI = 7;
    private static final int VALUE_CENA = 8;
    private static final int VALUE_CENA_STRET = 9;
    private static final int TEXT_CENA_STRET = 10;
    private static final int MENU_PODMINKY = 11;
    private static final int BUTTON_CONTINUE = 12;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; they are
     * independent of the position constants above.
     */
    protected static final int TYPE_VALUE = 0;
    protected static final int TYPE_TITLE = 1;
    protected static final int TYPE_RADIO = 2;
    protected static final int TYPE_MENU = 3;
    protected static final int TYPE_TEXT = 4;
    protected static final int TYPE_EDIT = 5;
    protected static final int TYPE_BUTTON = 6;
    protected static final int TYPE_SWITCH = 7;

    /**
     * Codelist passed to the risk when the participation text is built; it may still be null when
     * rows are first bound.
     */
    GwtXmlCodelistEntries participations;
    /**
     * Callbacks to the host: the policy after a switch or variant change, and clicks on the
     * conditions row and the continue button.
     */
    public interface AddRiskListener {
        void onPolicyChange( GwtXmlParPolicy policy);
        void onMenuClick();
        void onContinueClick();
    }
    /**
     * Id used to find the risk again whenever a new policy object is set.
     */
    protected String riskId;
    protected GwtXmlParPolicy policy;
    protected GwtXmlParInsuranceRisk risk;

    /**
     * Also gates the variant rows: while it is null, getVariantsCount() returns 0 and no radio
     * rows exist.
     */
    protected GwtXmlCodelistEntries APVariants;
    protected AddRiskListener listener;
    protected String insuranceTermsDocumentId;
    protected GwtXmlCodelistEntries limitsZA;
    protected GwtXmlCodelistEntries asist;
    protected GwtXmlCodelistEntries nas;
    /**
     * Controls only the collision price row, which reads its price from the policy's SZ-prefixed
     * risk.
     */
    protected boolean showRequiredRisk;
    protected GwtXmlCodelistEntries riskDescriptions;

    public AddRiskAdapter(String riskId, GwtXmlParPolicy policy, GwtXmlCodelistEntries AP, GwtXmlCodelistEntries APVariants, boolean showRequiredRisk, AddRiskListener listener) {
        this.riskId=riskId;
        // The risk is resolved once here and kept, so later edits act on this object inside the
        // policy.
        this.risk=policy.getRiskById(riskId);
        this.policy=policy;
        this.listener=listener;
        this.APVariants=APVariants;
        this.showRequiredRisk=showRequiredRisk;
    }

    public void setShowRequiredRisk(boolean requiredRisk){
        showRequiredRisk=requiredRisk;
        notifyDataSetChanged();
    }
    public void setInsuranceTermsDocumentId(String insuranceTermsDocumentId) {
        this.insuranceTermsDocumentId = insuranceTermsDocumentId;
        notifyDataSetChanged();
    }

    public void setLimitsZA(GwtXmlCodelistEntries codelist){
        this.limitsZA = codelist;
        notifyDataSetChanged();
    }

    public void setAsist(GwtXmlCodelistEntries codelist){
        this.asist = codelist;
        notifyDataSetChanged();
    }

    public void setNas(GwtXmlCodelistEntries codelist){
        this.nas= codelist;
        notifyDataSetChanged();
    }


    public void setPolicy(GwtXmlParPolicy policy){
        this.policy=policy;
        // A new policy object means the cached risk would point into the old one, so it is looked
        // up again by id.
        this.risk=policy.getRiskById(riskId);
        notifyDataSetChanged();
    }


    public void setParticipations(GwtXmlCodelistEntries participations) {
        this.participations = participations;
        // The participation text is read only by a value row, and without variants nothing is
        // refreshed yet; the next refresh picks up the stored list.
        if (APVariants != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Each type id gets its own holder class, which onBindViewHolder tells apart with instanceof
     * checks.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EDIT) {
            return EditHolder.newInstance(parent);
        } else if (viewType == TYPE_VALUE) {
            return ValueHolder.newInstance(parent);
        } else if (viewType == TYPE_TITLE) {
            return TitleHolder.newInstance(parent);
        } else if (viewType == TYPE_RADIO) {
            return RadioHolder.newInstance(parent);
        } else if (viewType == TYPE_MENU) {
            return MenuHolder.newInstance(parent);
        } else if (viewType == TYPE_TEXT) {
            return TextHolder.newInstance(parent);
        }else if (viewType == TYPE_BUTTON) {
            return OrangeButtonHolder.newInstance(parent);
        }else if (viewType == TYPE_SWITCH) {
            return SwitchHolder.newInstance(parent);
        }
        return null;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The currency is shared by the variant labels and the price rows bound below.
        final String currency=policy.getCurrency();

        if(holder instanceof SwitchHolder){
            final SwitchHolder switchHolder= (SwitchHolder) holder;
            final Context context = switchHolder.switchSetting.getContext();
            switchHolder.switchSetting.setText(R.string.insured);
            // The listener is removed before the state is set, so a recycled holder's old listener
            // does not treat this programmatic change as a user toggle.
            switchHolder.switchSetting.setOnCheckedChangeListener(null);
            switchHolder.switchSetting.setChecked(risk.getActive());
            switchHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning off an AS-prefixed risk is refused while a PR-prefixed risk is
                    // active: the switch is flipped back, a dialog explains why, and the risk and
                    // the listener are left unchanged.
                    GwtXmlParInsuranceRisk rizikoPR=policy.getRiskIdStartsWith("PR");
                    if (!isChecked && riskId.startsWith("AS") && rizikoPR!=null && rizikoPR.getActive()){
                        switchHolder.switchSetting.setChecked(true);
                        notifyDataSetChanged();
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.required_as1_title)
                                .setMessage(R.string.required_as1_message)
                                .setPositiveButton(R.string.understand, null)
                                .show();
                    }else {
                        // Turning off an SZ-prefixed risk while an HP-prefixed one is active is
                        // allowed; the dialog only warns.
                        risk.setActive(isChecked);
                        GwtXmlParInsuranceRisk rizikoHP = policy.getRiskIdStartsWith("HP");
                        if (riskId.startsWith("SZ") && !isChecked && rizikoHP != null && rizikoHP.getActive()) {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.required_hp1_title)
                                    .setMessage(R.string.required_hp1_message)
                                    .setPositiveButton(R.string.understand, null)
                                    .show();
                        }
                        // A full rebind is needed because the item count changes between 2 and
                        // variants plus 13 with the active flag.
                        listener.onPolicyChange(policy);
                        notifyDataSetChanged();
                    }
                }
            });
        }else if (holder instanceof MenuHolder) {
            MenuHolder menuHolder = (MenuHolder) holder;
            // The conditions row appears only after a terms document id has been set; until then
            // it is collapsed.
            if (insuranceTermsDocumentId != null) {
                menuHolder.text.setText(R.string.conditions);
                menuHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMenuClick();
                    }
                });
                setRowVisibility(menuHolder.itemView, true);
            } else {
                setRowVisibility(menuHolder.itemView, false);
            }
        } else if (holder instanceof TextHolder) {
            TextHolder textHolder = (TextHolder) holder;
            // Position 2 shows the insured-on description only for HP, VA, SZ, OV, PL and ZV
            // prefixes, the same prefixes that show a price in the position 1 value row.
            if (position == TEXT_POJISTENO_NA && (risk.getId().startsWith("HP") || risk.getId().startsWith("VA") || risk.getId().startsWith("SZ")
                    || risk.getId().startsWith("OV") || risk.getId().startsWith("PL") || risk.getId().startsWith("ZV"))) {
                textHolder.text.setText(R.string.insured_on_desc);
                setRowVisibility(textHolder.itemView, true);
            } else if (position == TEXT_CENA_STRET + getVariantsCount()) {
                GwtXmlParInsuranceRisk rizikoSZ=policy.getRiskIdStartsWith("SZ");
                if (risk.getId().startsWith("HP") && !rizikoSZ.getActive()) {
                    textHolder.text.setText(R.string.price_colision_desc);
                    setRowVisibility(textHolder.itemView, true);
                } else {
                    setRowVisibility(textHolder.itemView, false);
                }
            } else {
                setRowVisibility(textHolder.itemView, false);
            }
        } else if (holder instanceof TitleHolder) {
            TitleHolder title = (TitleHolder) holder;
            // The variant heading is collapsed when the risk has no variant rows, so inactive AS,
            // UR and ZA data leaves no empty heading.
            if (position == TITLE_VARIANTA) {
                setRowVisibility(title.itemView, true);
                title.textTitle.setText(R.string.variant);
                setRowVisibility(title.itemView, getVariantsCount() > 0);
            } else if (position - getVariantsCount() == TITLE_DALSI_VLASTNOSTI) {
                setRowVisibility(title.itemView, true);
                title.textTitle.setText(R.string.other_properties);
            }
        } else if (holder instanceof RadioHolder) {
            RadioHolder radio = (RadioHolder) holder;
            Context context = radio.view.getContext();
            // Radio rows start at position 4, so position minus 4 is the index into the risk's
            // possible variants; with two variants, position 5 binds variant 1.
            if (position < getVariantsCount() + 4) {
                final int teraz=position - 4;
                if (teraz < 0) {
                    radio.radioSetting.setText(Integer.toString(teraz));
                    return;
                } else {
                    final String varianta = risk.getPossibleVariants().get(teraz);
                    // Only AS, UR and ZA prefixes get a label, matching the prefixes for which
                    // getVariantsCount() creates radio rows.
                    if (risk.getId().startsWith("AS")) {
                        String nazov= GwtXmlParInsuranceRisk.getVariantASText(varianta, APVariants,asist);
                        radio.radioSetting.setText(nazov);
                    } else if (risk.getId().startsWith("UR")) {
                        String nazov= GwtXmlParInsuranceRisk.getVariantURText(varianta, APVariants, nas);
                        radio.radioSetting.setText(nazov);
                    } else if (risk.getId().startsWith("ZA")) {
                        String nazov= GwtXmlParInsuranceRisk.getLimitZAText(context,varianta, APVariants,limitsZA, currency);
                        radio.radioSetting.setText(nazov);
                    }
                    radio.radioSetting.setOnCheckedChangeListener(null);
                    // The check state comes from the risk, so after any rebind only the row
                    // matching the risk's current variant is checked, and none while the risk is
                    // inactive.
                    radio.radioSetting.setChecked(risk.getActive() && varianta.equals(risk.getVariant()));
                    radio.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only the checked event matters: choosing a variant also activates
                            // the risk, and the rebind unchecks the radio in the previously chosen
                            // row.
                            if (isChecked) {
                                risk.setVariant(varianta);
                                risk.setActive(true);
                                listener.onPolicyChange(policy);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    setRowVisibility(radio.itemView, true);
                }
            }
        } else if (holder instanceof ValueHolder) {
            ValueHolder value = (ValueHolder) holder;
            Context context = value.itemView.getContext();
            // These are reset on every bind because the holders are recycled between positions.
            value.viewNoArrow.setVisibility(View.VISIBLE);
            value.imageArrow.setVisibility(View.GONE);

            // Position 1 is checked first because it is the only value row whose position is not
            // shifted by the variant count.
            if (position == VALUE_POJISTENO_NA) {
                value.textTitle.setText(R.string.insured_on);
                // SK-prefixed risks show a fixed usual-price text; the other listed prefixes show
                // the risk's computed price.
                if (risk.getId().startsWith("SK")) {
                    value.textValue.setText(R.string.usual_price);
                    setRowVisibility(value.itemView, true);
                } else if (risk.getId().startsWith("HP") || risk.getId().startsWith("VA") || risk.getId().startsWith("SZ")
                        || risk.getId().startsWith("OV") || risk.getId().startsWith("PL") || risk.getId().startsWith("ZV")) {
                    value.textValue.setText(risk.getPriceText(context,APVariants));
                    setRowVisibility(value.itemView, true);
                } else {
                    setRowVisibility(value.itemView, false);
                }
            }

            else if (position - getVariantsCount() == VALUE_CENA) {
                value.textTitle.setText(context.getString(R.string.price) + " " + policy.getFrequencyText(context).toLowerCase());
                value.textValue.setText(risk.getPriceOnceText(context, policy.getFrequency(), currency));
                setRowVisibility(value.itemView, true);
            } else if (position - getVariantsCount() == VALUE_CENA_STRET) {
                GwtXmlParInsuranceRisk rizikoSZ=policy.getRiskIdStartsWith("SZ");
                // This row is shown only when showRequiredRisk is set, and its price comes from
                // the SZ-prefixed risk rather than from this one.
                if (showRequiredRisk) {
                    value.textTitle.setText(R.string.price_colision);
                    value.textValue.setText(policy.getFrequencyText(context) +" "+rizikoSZ.getPriceOnceText(context,policy.getFrequency(),currency));
                    setRowVisibility(value.itemView, true);
                } else {
                    setRowVisibility(value.itemView, false);
                }
            } else if (position - getVariantsCount() == VALUE_SPOLUUCAST_1) {
                value.textTitle.setText(R.string.participation);
                String partText = risk.getParticipationText(context, APVariants, participations, currency, true);
                value.textValue.setText(partText);
                setRowVisibility(value.itemView, risk.getId().startsWith("PL") || risk.getId().startsWith("SK") || risk.getId().startsWith("HP") || risk.getId().startsWith("VA") || risk.getId().startsWith("SZ")
                        || risk.getId().startsWith("OV") || risk.getId().startsWith("ZV") || risk.getId().equals("ZA2"));
            } else if (position - getVariantsCount() == VALUE_SPOLUUCAST_2) {
                // Only the exact id SK2 has this second, fixed 0% participation row.
                if (risk.getId().equals("SK2")) {
                    value.textTitle.setText(R.string.participation_glass_bonding);
                    value.textValue.setText("0%");
                    setRowVisibility(value.itemView, true);
                } else {
                    setRowVisibility(value.itemView, false);
                }
            } else if (position - getVariantsCount() == VALUE_MISTO_OPRAVY) {
                if (risk.getId().startsWith("SK") || risk.getId().startsWith("HP") || risk.getId().startsWith("VA")
                        || risk.getId().startsWith("SZ") || risk.getId().startsWith("OV")
                        || risk.getId().startsWith("PL") || risk.getId().startsWith("ZV")) {
                    value.textTitle.setText(R.string.place_of_repair);
                    value.textValue.setText(policy.getVehicle().getContractualServiceText(context, policy.getProductCode()));
                    setRowVisibility(value.itemView, true);
                } else {
                    setRowVisibility(value.itemView, false);
                }
            }
        } else if (holder instanceof EditHolder) {
            EditHolder editHolder = (EditHolder) holder;
            // The editable insured amount is shown only for PL-prefixed risks; for any other risk
            // the row collapses even though its type was chosen.
            if (risk.getId().startsWith("PL")) {
                editHolder.title.setText(R.string.insured_on);
                setRowVisibility(editHolder.itemView, true);
            } else {
                setRowVisibility(editHolder.itemView, false);
            }
        } else if (holder instanceof OrangeButtonHolder) {
            OrangeButtonHolder buttonHolder = (OrangeButtonHolder) holder;
            buttonHolder.button.setText(R.string.cont);
            // The button is bound both as the last row of an active risk and as position 1 of an
            // inactive one.
            buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContinueClick();
                }
            });
        }
    }

    /**
     * Counts the variant rows: the size of the possible variants for AS, UR and ZA prefixes when
     * APVariants is set, otherwise 0, so that all later rows shift by this amount.
     */
    private int getVariantsCount() {
        return (APVariants!=null && ( risk.getId().startsWith("AS") || risk.getId().startsWith("UR") || risk.getId().startsWith("ZA") ) ) ? risk.getPossibleVariants().size() : 0;
    }

    /**
     * Hiding a row both sets GONE and gives it 0x0 layout params so it takes no space; showing
     * restores match-parent width and wrap-content height.
     */
    protected void setRowVisibility(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        v.setLayoutParams(visible ? new RecyclerView.LayoutParams(-1, -2) : new RecyclerView.LayoutParams(0, 0));
    }


    public int getItemCount() {
        // An inactive risk shows only the switch and the continue button; an active one shows the
        // 13 fixed rows plus one per variant.
        return risk.getActive() ? getVariantsCount() + 13 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of these checks decides overlaps: position 1 is tested for the inactive case
        // before any other type.
        if(position==SWITCH_POJISTENO){
            return TYPE_SWITCH;
        }else
        if (!risk.getActive() && position==EDIT_POJISTENO_NA) {
            return TYPE_BUTTON;
        } else if (position == TITLE_VARIANTA || position - getVariantsCount() == TITLE_DALSI_VLASTNOSTI) {
            return TYPE_TITLE;
        } else if (position == MENU_PODMINKY + getVariantsCount()) {
            return TYPE_MENU;
        } else if (position > TITLE_VARIANTA && position < 4 + getVariantsCount()) {
            return TYPE_RADIO;
        } else if (position - getVariantsCount() == VALUE_CENA || position - getVariantsCount() == VALUE_CENA_STRET ||
                position - getVariantsCount() == VALUE_SPOLUUCAST_1 || position - getVariantsCount() == VALUE_SPOLUUCAST_2 || position - getVariantsCount() == VALUE_MISTO_OPRAVY) {
            return TYPE_VALUE;
        } else if (position == TEXT_POJISTENO_NA || (position == TEXT_CENA_STRET + getVariantsCount())) {
            return TYPE_TEXT;
        }else if (position == EDIT_POJISTENO_NA) {
            // With no vehicle price the insured amount is asked for in an edit row; otherwise it
            // is shown as a value row.
            if(policy.getVehicle().getVehiclePrice()==null) {
                return TYPE_EDIT;
            }else{
                return TYPE_VALUE;
            }
        }
        // The only position left for an active risk is the last one, shifted position 12, the
        // continue button.
        return TYPE_BUTTON;
    }


}
