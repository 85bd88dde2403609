/*
 * A RecyclerView adapter that shows one insurance risk of a policy as a fixed list of rows: a
 * header, an add row, value rows, a conditions menu row and an increase-limit button. Each row's
 * adapter position is also its key. The position picks the view type, indexes the title array at
 * position minus one, and is passed to the listener. Codelists arrive later through setters. Value
 * rows stay blank until APVariants is set, and the other codelist setters only refresh once it is.
 * Rows are never removed; unwanted rows are collapsed to zero size instead.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.AddPillowHolder;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.holders.MenuHolder;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Utils;

public class RiskAPAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each constant equals the adapter position of its row, e.g. VALUE_LIMIT_1 is row 5 and takes
     * its title from ap1_risk_titles[4]. HEAD_RISK has no title entry, and the array needs at
     * least 12 entries for BUTTON_INCREASE_LIMIT.
     */
    public static final int HEAD_RISK = 0;
    public static final int ADD_PILLOW = 1;
    public static final int VALUE_PRICE_TYPE = 2;
    public static final int VALUE_PRICE = 3;
    public static final int VALUE_VARIANT = 4;
    public static final int VALUE_LIMIT_1 = 5;
    public static final int VALUE_LIMIT_2 = 6;
    public static final int VALUE_PARTICIPATION_1 = 7;
    public static final int VALUE_PARTICIPATION_2 = 8;
    public static final int VALUE_WAY = 9;
    public static final int VALUE_PRICE_ONCE = 10;
    public static final int MENU_CONDITIONS = 11;
    public static final int BUTTON_INCREASE_LIMIT = 12;

    /**
     * View type ids produced by getItemViewType and matched in onCreateViewHolder to pick the
     * holder class.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_MENU = 3;
    private static final int TYPE_BUTTON = 4;
    private static final int TYPE_ADD_PILLOW = 5;

    private PolicyCacheEntry policy;
    private GwtXmlParInsuranceRisk risk;
    private GwtXmlCodelistEntries riskDescriptions;
    private GwtXmlCodelistEntries riskIcons;
    /**
     * Drawable resource shown in the header image.
     */
    private int iconResId;
    private RiskAP1Listener listener;
    /**
     * Stays null until setInsuranceTermsDocumentId is called; while null, the conditions menu row
     * is collapsed.
     */
    private String insuranceTermsDocumentId = null;
    /**
     * Boxed so that null can mean "not yet known". The increase-limit button appears only after
     * setCekKmStorno(false), never while this is null or true.
     */
    private Boolean cekKmStorno = null;

    /**
     * Codelists filled in asynchronously by the setters below. APVariants gates whether any value
     * row text is produced at all.
     */
    private GwtXmlCodelistEntries APVariants;
    private GwtXmlCodelistEntries asist;
    private GwtXmlCodelistEntries nas;
    private GwtXmlCodelistEntries opravaSkla;
    private GwtXmlCodelistEntries limitsPR;
    private GwtXmlCodelistEntries limitsZA;
    private GwtXmlCodelistEntries participations;


    /**
     * onSelect receives a row key. It is MENU_CONDITIONS from the menu row, BUTTON_INCREASE_LIMIT
     * from the button and ADD_PILLOW from the add row.
     */
    public interface RiskAP1Listener{
        void onSelect(int key);
    }

    public RiskAPAdapter(PolicyCacheEntry policy, GwtXmlParInsuranceRisk risk, GwtXmlCodelistEntries riskDescriptions,
                         GwtXmlCodelistEntries riskIcons, int iconResId, RiskAP1Listener listener){
        this.policy = policy;
        this.risk = risk;
        this.iconResId = iconResId;
        this.listener = listener;
        this.riskDescriptions = riskDescriptions;
        this.riskIcons = riskIcons;
    }

    /**
     * Refreshes every row unconditionally, so the menu row reappears as soon as the id arrives.
     */
    public void setInsuranceTermsDocumentId(String insuranceTermsDocumentId) {
        this.insuranceTermsDocumentId = insuranceTermsDocumentId;
        notifyDataSetChanged();
    }

    /**
     * Refreshes only when APVariants is present, since without it value rows are blank anyway. A
     * codelist set earlier is picked up by the refresh in setAPVariants.
     */
    public void setOpravaSkla(GwtXmlCodelistEntries opravaSkla) {
        this.opravaSkla = opravaSkla;
        if(APVariants != null) notifyDataSetChanged();
    }

    public void setAsist(GwtXmlCodelistEntries asist) {
        this.asist = asist;
        if(APVariants != null) notifyDataSetChanged();
    }

    public void setNas(GwtXmlCodelistEntries nas) {
        this.nas = nas;
        if(APVariants != null) notifyDataSetChanged();
    }

    /**
     * Always refreshes; this is the refresh that makes codelists set before it visible.
     */
    public void setAPVariants(GwtXmlCodelistEntries APVariants) {
        this.APVariants = APVariants;
        notifyDataSetChanged();
    }

    public void setLimitsPR(GwtXmlCodelistEntries limitsPR) {
        this.limitsPR = limitsPR;
        if(APVariants != null) notifyDataSetChanged();
    }

    public void setLimitsZA(GwtXmlCodelistEntries limitsZA) {
        this.limitsZA = limitsZA;
        if(APVariants != null) notifyDataSetChanged();
    }

    public void setParticipations(GwtXmlCodelistEntries participations) {
        this.participations = participations;
        if(APVariants != null) notifyDataSetChanged();
    }

    /**
     * Autoboxes into the Boolean field, so it is non-null from now on and the button condition can
     * become true.
     */
    public void setCekKmStorno(boolean cekKmStorno){
        this.cekKmStorno = cekKmStorno;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_VALUE) {
            return ValueHolder.newInstance(parent);
        } else if (viewType == TYPE_HEAD) {
            return HeaderButtonHolder.newInstance(parent);
        } else if (viewType == TYPE_MENU) {
            return MenuHolder.newInstance(parent);
        } else if (viewType == TYPE_BUTTON) {
            return OrangeButtonHolder.newInstance(parent);
        } else if (viewType == TYPE_ADD_PILLOW) {
            return AddPillowHolder.newInstance(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // Currency is read once per bind and shared by the value rows and the add row price text.
        String currency = policy.getParPolicy().getCurrency();

        if (holder1 instanceof HeaderButtonHolder) {
            HeaderButtonHolder holder = ((HeaderButtonHolder) holder1);
            Context context = holder.buttonNew.getContext();
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.image.setImageResource(iconResId);

            int headImageLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.button_width);
            holder.layoutImage.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, headImageLayoutHeight));

            int iconPadding = context.getResources().getDimensionPixelSize(R.dimen.large);
            holder.image.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            // Label and tick drawable both follow risk.getActive(): insured with a highlighted
            // tick, or not insured with an empty check.
            holder.buttonNew.setText(risk.getActive() ? R.string.insured : R.string.not_insured);

            Drawable image = context.getDrawable(risk.getActive() ? R.drawable.ic_tick_highlighted : R.drawable.ic_check_no);
            holder.buttonNew.setCompoundDrawablesWithIntrinsicBounds( null, image, null, null);

            holder.buttonNew.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
            holder.buttonNew.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

            holder.buttonNew.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.buttonNew.setPadding(0, 0, 0, iconPadding);
        } else if (holder1 instanceof ValueHolder) {
            ValueHolder holder = ((ValueHolder) holder1);
            Context context = holder.textTitle.getContext();

            String[] menu = context.getResources().getStringArray(R.array.ap1_risk_titles);
            // Titles are indexed at position minus one, e.g. VALUE_PRICE_TYPE (2) reads menu[1].
            String t = menu[position - 1];

            holder.imageArrow.setVisibility(View.GONE);
            holder.viewNoArrow.setVisibility(View.VISIBLE);
            // Resets visibility and layout params first, because a recycled holder may have been
            // collapsed by an earlier bind.
            setRowVisibility(holder.itemView, true);

            // Title overrides: the one-off price row appends the lowercased payment frequency
            // text. For risk SK2 the first participation row gets a glass-change title, and for
            // PR2 the first limit row gets a health-limit title.
            if (position == VALUE_PRICE_ONCE) {
                String frequency = policy.getParPolicy().getFrequencyText(context).toLowerCase();
                holder.textTitle.setText(t + " " + frequency);
            } else if ("SK2".equals(risk.getId()) && position == VALUE_PARTICIPATION_1) {
                holder.textTitle.setText(R.string.participation_glass_change);
            } else if ("PR2".equals(risk.getId()) && position == VALUE_LIMIT_1) {
                holder.textTitle.setText(R.string.limit_health);
            } else {
                holder.textTitle.setText(t);
            }

            // Without APVariants every value row gets empty text, which the height logic below
            // then collapses to zero.
            if(APVariants != null) {
                switch (position) {
                    case VALUE_PRICE:
                        holder.textValue.setText(policy.getParPolicy().getVehicle().getClientVehiclePriceText(risk, APVariants));
                        break;
                    case VALUE_PRICE_TYPE:
                        holder.textValue.setText(risk.getPriceText(context, APVariants));
                        break;
                    case VALUE_VARIANT:
                        holder.textValue.setText(risk.getAPVariantText(APVariants, asist, nas));
                        break;
                    case VALUE_LIMIT_1:
                        holder.textValue.setText(risk.getLimitText(context, APVariants, limitsPR,
                                limitsZA, currency));
                        break;
                    case VALUE_LIMIT_2:
                        holder.textValue.setText(risk.getLimit2PRText(context, APVariants, limitsPR, currency));
                        break;
                    case VALUE_PARTICIPATION_1:
                        holder.textValue.setText(risk.getParticipationText(context, APVariants, participations, currency,true));
                        break;
                    case VALUE_PARTICIPATION_2:
                        // Fixed text. This row is only left visible for risk SK2, as the check
                        // below shows.
                        holder.textValue.setText("0%");
                        break;
                    case VALUE_WAY:
                        holder.textValue.setText(risk.getWayText(APVariants, opravaSkla));
                        break;
                    case VALUE_PRICE_ONCE:
                        holder.textValue.setText(risk.getPriceOnceText(context, policy.getParPolicy().getFrequency(), currency));
                        break;
                }
            }else{
                holder.textValue.setText("");
            }

            // The second participation row is shown only for SK2 and the second limit row only for
            // PR2. Any other row with an empty value keeps VISIBLE but gets height 0. A non-empty
            // value restores WRAP_CONTENT so a recycled zero-height row grows back.
            if (!"SK2".equals(risk.getId()) && position == VALUE_PARTICIPATION_2) {
                setRowVisibility(holder.itemView, false);
            } else if (!"PR2".equals(risk.getId()) && position == VALUE_LIMIT_2) {
                setRowVisibility(holder.itemView, false);
            } else if(TextUtils.isEmpty(holder.textValue.getText())){
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = 0;
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setLayoutParams(layoutParams);
            }
        } else if (holder1 instanceof MenuHolder) {
            MenuHolder holder = ((MenuHolder) holder1);
            Context context = holder.text.getContext();

            // The menu row shows only once a terms document id has been set; otherwise it
            // collapses.
            if (insuranceTermsDocumentId != null) {
                String[] menu = context.getResources().getStringArray(R.array.ap1_risk_titles);
                final String t = menu[position - 1];
                holder.text.setText(t);
                holder.text.setTextColor(Utils.getAttrColor(holder.text.getContext(), R.attr.baseColor));
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the bound position, which for this row type is MENU_CONDITIONS
                        // (11).
                        listener.onSelect(position);
                    }
                });
                setRowVisibility(holder.view, true);
            } else {
                setRowVisibility(holder.view, false);
            }
        } else if (holder1 instanceof OrangeButtonHolder) {
            OrangeButtonHolder holder = ((OrangeButtonHolder) holder1);
            Context context = holder.view.getContext();

            // The button needs all of the following: a product code starting with "AP", state "A",
            // none of the three listed issues, cekKmStorno known and false, and a risk id not
            // starting with "PR". If any fails, the row collapses.
            if (policy.getProductCode().startsWith("AP") && "A".equals(policy.getState())
                    && !policy.hasIssue("621818") && !policy.hasIssue("621819") && !policy.hasIssue("621568")
                    && cekKmStorno != null && !cekKmStorno && !risk.getId().startsWith("PR")) {

                String[] menu = context.getResources().getStringArray(R.array.ap1_risk_titles);
                final String t = menu[position - 1];
                holder.button.setText(t);

                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelect(BUTTON_INCREASE_LIMIT);
                    }
                });
                setRowVisibility(holder.view, true);
            } else {
                setRowVisibility(holder.view, false);
            }
        } else if (holder1 instanceof AddPillowHolder) {
            AddPillowHolder holder = ((AddPillowHolder) holder1);
            Context context = holder.view.getContext();

            // The add button requires an "AP" product, an inactive risk, state "A" and none of the
            // three listed issues. Otherwise only the button is hidden, while the price block
            // below is decided separately.
            if (policy.getProductCode().startsWith("AP") && !risk.getActive() && "A".equals(policy.getState())
                    && !policy.hasIssue("621818") && !policy.hasIssue("621819") && !policy.hasIssue("621568")) {

                String[] menu = context.getResources().getStringArray(R.array.ap1_risk_titles);
                final String t = menu[position - 1];
                if(risk.getActive()) {
                    holder.buttonAdd.setText(R.string.change);
                }else{
                    holder.buttonAdd.setText(t);
                }
                holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelect(ADD_PILLOW);
                    }
                });
                holder.buttonAdd.setVisibility(View.VISIBLE);
            } else {
                holder.buttonAdd.setVisibility(View.GONE);
            }

            // The price block shows for an inactive risk on a policy in state "A". The result
            // reads price_from, then the summed one-off price, then the lowercased frequency. When
            // required risks exist, a second line is added with "(including ...)".
            if (!risk.getActive() && "A".equals(policy.getState())) {

                String price = context.getString(R.string.price_from)
                        + " " + risk.getPriceOnceSumText(context, policy.getParPolicy(), currency)
                        + " " + policy.getParPolicy().getFrequencyText(context).toLowerCase();

                String required = risk.getRequiredRisksText(riskDescriptions, policy.getParPolicy());
                if (!TextUtils.isEmpty(required)) {
                    price += "\n(" + context.getString(R.string.including) + " " + required + ")";
                }
                holder.textPrice.setText(price);

                // The extra explanation is shown only when required risks exist and the risk id
                // starts with "HP" or "PR", each prefix with its own text.
                if(!TextUtils.isEmpty(required) && risk.getId().startsWith("HP")){
                    holder.layoutIncluding.setVisibility(View.VISIBLE);
                    holder.textIncluding.setText(context.getString(R.string.price_colision_desc));
                }else if(!TextUtils.isEmpty(required) && risk.getId().startsWith("PR")){
                    holder.layoutIncluding.setVisibility(View.VISIBLE);
                    holder.textIncluding.setText(context.getString(R.string.pr1_desc));
                }else{
                    holder.layoutIncluding.setVisibility(View.GONE);
                }

                holder.textDesc.setText(risk.getLongDescription(riskIcons));

                setRowVisibility(holder.view, true);
            }else{
                setRowVisibility(holder.view, false);
            }
        }
    }

    /**
     * Collapses by both setting GONE and replacing the layout params with 0 by 0, since
     * RecyclerView still lays out the item. New params also discard any height of 0 set earlier in
     * the value-row branch.
     */
    private void setRowVisibility(View view, boolean visible){
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(!visible ? new RecyclerView.LayoutParams(0, 0)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getItemCount() {
        // An active risk shows all 13 rows (positions 0 to 12). An inactive one shows only the
        // header and add row (positions 0 and 1).
        return risk.getActive() ? 13 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1, 11 and 12 each have their own type. Every other position, 2 to 10, is a
        // value row.
        if(position == HEAD_RISK){
            return TYPE_HEAD;
        } else if(position == ADD_PILLOW){
            return TYPE_ADD_PILLOW;
        } else if(position == MENU_CONDITIONS){
            return TYPE_MENU;
        } else if(position == BUTTON_INCREASE_LIMIT){
            return TYPE_BUTTON;
        } else{
            return TYPE_VALUE;
        }
    }

}
