/*
 * Shows one risk item (a "pillow") of a policy as a RecyclerView list, and the pillow's active
 * flag decides the layout. An active pillow gets a header, five value rows at positions 1 to 5 and
 * a conditions row at position 6. An inactive pillow gets only the header and a description row.
 * Codelists and the terms document id arrive later through setters, and each setter rebinds every
 * row. Rows with nothing to show are shrunk to zero size rather than removed, so each position
 * always means the same row.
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
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Utils;

/**
 * Rows are laid out by fixed position rather than by a backing list: the position constants below
 * are matched directly in onBindViewHolder and getItemViewType.
 */
public class RiskPM1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback fired when the user taps the conditions row.
     */
    public interface RiskPM1Listener {
        void onTerms();
    }

    private PolicyCacheEntry policy;
    /**
     * The pillow being displayed; its active flag sets both the row count and the row types.
     */
    private GwtXmlParPolicyPillow pillow;
    /**
     * Drawable resource shown in the header image.
     */
    private int iconResId;
    private RiskPM1Listener listener;

    /**
     * Position of the header row, which is the first row whether or not the pillow is active.
     */
    public static final int HEAD_PILLOW = 0;
    /**
     * The description row takes this position when the pillow is inactive, since the list then has
     * only two rows.
     */
    public static final int ADD_PILLOW = 1;

    /**
     * Positions of the value rows shown for an active pillow; the switch in onBindViewHolder picks
     * each row's title and value by these numbers.
     */
    public static final int VALUE_VARIANT = 1;
    public static final int VALUE_LIMIT = 2;
    public static final int VALUE_LIMIT_MONTH = 3;
    public static final int VALUE_PARTICIPATION = 4;
    public static final int VALUE_PRICE = 5;


    /**
     * Last position of the seven-row active layout, bound as the conditions menu row.
     */
    public static final int MENU_CONDITIONS = 6;

    /**
     * View type codes returned by getItemViewType and turned back into holders by
     * onCreateViewHolder.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_MENU = 3;
    private static final int TYPE_ADD_PILLOW = 4;

    /**
     * Codelists stay null until their setters are called; until then the null is passed on to the
     * pillow's text helpers when rows bind.
     */
    private GwtXmlCodelistEntries PM1Deductibles = null;
    private GwtXmlCodelistEntries PM1Variants = null;
    private GwtXmlCodelistEntries PM1Limits = null;
    /**
     * While null, the conditions row is collapsed.
     */
    private String insuranceTermsDocumentId = null;


    /**
     * Stores the policy, the pillow, the header icon and the listener; codelists and the terms id
     * must be supplied afterwards through the setters.
     */
    public RiskPM1Adapter(PolicyCacheEntry policy, GwtXmlParPolicyPillow pillow, int iconResId, RiskPM1Listener listener) {
        this.policy = policy;
        this.pillow = pillow;
        this.iconResId = iconResId;
        this.listener = listener;
    }

    /**
     * Each setter stores its value and calls notifyDataSetChanged, so the rows bind again once
     * data loaded later arrives.
     */
    public void setPM1Deductibles(GwtXmlCodelistEntries PM1Deductibles) {
        this.PM1Deductibles = PM1Deductibles;
        notifyDataSetChanged();
    }

    public void setPM1Variants(GwtXmlCodelistEntries PM1Variants) {
        this.PM1Variants = PM1Variants;
        notifyDataSetChanged();
    }

    public void setPM1Limits(GwtXmlCodelistEntries PM1Limits) {
        this.PM1Limits = PM1Limits;
        notifyDataSetChanged();
    }

    public void setInsuranceTermsDocumentId(String insuranceTermsDocumentId) {
        this.insuranceTermsDocumentId = insuranceTermsDocumentId;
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
        } else if (viewType == TYPE_ADD_PILLOW) {
            return AddPillowHolder.newInstance(parent);
        }
        return null;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderButtonHolder) {
            HeaderButtonHolder headerHolder = (HeaderButtonHolder) holder;
            // The context is taken from the bound view so that resources and theme attributes
            // resolve against the hosting screen.
            Context context = headerHolder.buttonNew.getContext();

            headerHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            headerHolder.image.setImageResource(iconResId);

            // The image area gets full width and a height equal to the button_width dimension. The
            // same large dimension pads the image on every side and sits below the status button.
            int height = context.getResources().getDimensionPixelSize(R.dimen.button_width);
            headerHolder.layoutImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            int fullPadding = context.getResources().getDimensionPixelSize(R.dimen.large);
            headerHolder.image.setPadding(fullPadding, fullPadding, fullPadding, fullPadding);

            // The active flag picks both the label (insured or not insured) and the icon drawn
            // above it.
            boolean active = pillow.getActive();

            headerHolder.buttonNew.setText(active ? R.string.insured : R.string.not_insured);
            Drawable icon = context.getDrawable(active ? R.drawable.ic_tick_highlighted : R.drawable.ic_check_no);
            headerHolder.buttonNew.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            headerHolder.buttonNew.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
            headerHolder.buttonNew.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            headerHolder.buttonNew.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            headerHolder.buttonNew.setPadding(0, 0, 0, fullPadding);

        } else if (holder instanceof MenuHolder) {
            MenuHolder menuHolder = (MenuHolder) holder;
            // The row stays collapsed until a terms document id has been set.
            setRowVisibility(menuHolder.view, insuranceTermsDocumentId != null);

            menuHolder.text.setText(R.string.conditions);
            menuHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is called without a null check, so it must be non-null whenever
                    // this row can be tapped.
                    listener.onTerms();
                }
            });

        } else if (holder instanceof ValueHolder) {
            ValueHolder valueHolder = (ValueHolder) holder;
            Context context = valueHolder.view.getContext();
            String currency = policy.getParPolicy().getCurrency();

            // Holders are recycled, so the arrow and the row visibility are reset here. Otherwise
            // a row collapsed at one position would stay hidden when reused at another.
            valueHolder.imageArrow.setVisibility(View.GONE);
            valueHolder.viewNoArrow.setVisibility(View.VISIBLE);
            setRowVisibility(valueHolder.view, true);

            // May be null if the policy has no pillow with id "ST"; each use below checks for
            // that.
            GwtXmlParPolicyPillow pillowST = policy.getParPolicy().getPillowById("ST");

            switch (position) {
                case VALUE_VARIANT:
                    valueHolder.textTitle.setText(R.string.variant);
                    // An "EL" pillow whose "ST" pillow exists and is active shows ST's variant
                    // text instead of its own. An empty variant text collapses the row.
                    if ("EL".equals(pillow.getId()) && pillowST != null && pillowST.getActive()) {
                        String variant = pillowST.getPM1VariantText(PM1Variants);
                        if (TextUtils.isEmpty(variant)) {
                            setRowVisibility(valueHolder.view, false);
                        } else {
                            valueHolder.textValue.setText(variant);
                        }
                    } else {
                        String variant = pillow.getPM1VariantText(PM1Variants);
                        if (TextUtils.isEmpty(variant)) {
                            setRowVisibility(valueHolder.view, false);
                        } else {
                            valueHolder.textValue.setText(variant);
                        }
                    }
                    break;
                case VALUE_LIMIT:
                    valueHolder.textTitle.setText(R.string.limit);
                    // The limit shows here for every pillow except "UN", which shows it under the
                    // monthly title at the next position. Example: id "UN" with a non-empty limit
                    // collapses position 2 and fills position 3.
                    if (TextUtils.isEmpty(pillow.getLimit()) || "UN".equals(pillow.getId())) {
                        setRowVisibility(valueHolder.view, false);
                    } else {
                        valueHolder.textValue.setText(pillow.getPM1LimitText(context, PM1Limits, currency));
                    }
                    break;
                case VALUE_LIMIT_MONTH:
                    valueHolder.textTitle.setText(R.string.limit_month);
                    if (TextUtils.isEmpty(pillow.getLimit()) || !"UN".equals(pillow.getId())) {
                        setRowVisibility(valueHolder.view, false);
                    } else {
                        valueHolder.textValue.setText(pillow.getPM1LimitText(context, PM1Limits, currency));
                    }
                    break;
                case VALUE_PARTICIPATION:
                    valueHolder.textTitle.setText(R.string.participation);
                    // The row is hidden when the deductible text comes back empty.
                    String deductible = pillow.getPM1DeductibleText(context, PM1Deductibles, currency);
                    if (TextUtils.isEmpty(deductible)) {
                        setRowVisibility(valueHolder.view, false);
                    } else {
                        valueHolder.textValue.setText(deductible);
                    }
                    break;
                case VALUE_PRICE:
                    // price title with payment frequency
                    valueHolder.textTitle.setText(context.getString(R.string.price) + " " + policy.getParPolicy().getFrequencyText(context).toLowerCase());
                    // EL with active ST shows the combined premium
                    if ("EL".equals(pillow.getId()) && pillowST != null && pillowST.getActive()) {
                        // Example: EL premium 100.0 and ST premium 50.0 give 150.0, passed as the
                        // string "150.0" to the currency formatter.
                        double price = pillow.getTermPremiumValue() + pillowST.getTermPremiumValue();
                        valueHolder.textValue.setText(Utils.strToCurrency(context, Double.toString(price), currency));
                    } else {
                        // In every other case the pillow formats its own term premium in the
                        // policy currency.
                        valueHolder.textValue.setText(pillow.getTermPremiumText(context, currency));
                    }
                    break;
            }

        } else if (holder instanceof AddPillowHolder) {
            AddPillowHolder addHolder = (AddPillowHolder) holder;

            // Only the description is used here: the add button, the inclusion layout and the
            // price are hidden on every bind.
            addHolder.buttonAdd.setVisibility(View.GONE);
            addHolder.layoutIncluding.setVisibility(View.GONE);
            addHolder.textPrice.setVisibility(View.GONE);
            addHolder.textDesc.setVisibility(View.VISIBLE);

            // Each known pillow id maps to its own description string. Any other id hides the
            // description, leaving the row empty.
            switch (pillow.getId()) {
                case "AS":
                    addHolder.textDesc.setText(R.string.desc_pm1_as);
                    break;
                case "EL":
                    addHolder.textDesc.setText(R.string.desc_pm1_el);
                    break;
                case "KV":
                    addHolder.textDesc.setText(R.string.desc_pm1_kv);
                    break;
                case "PZ":
                    addHolder.textDesc.setText(R.string.desc_pm1_pz);
                    break;
                case "SK":
                    addHolder.textDesc.setText(R.string.desc_pm1_sk);
                    break;
                case "UN":
                    addHolder.textDesc.setText(R.string.desc_pm1_un);
                    break;
                case "ODD":
                    addHolder.textDesc.setText(R.string.desc_pm1_odd);
                    break;
                case "ODN":
                    addHolder.textDesc.setText(R.string.desc_pm1_odn);
                    break;
                case "ODO":
                    addHolder.textDesc.setText(R.string.desc_pm1_odo);
                    break;
                case "VPS":
                    addHolder.textDesc.setText(R.string.desc_pm1_vps);
                    break;
                case "ZAH":
                    addHolder.textDesc.setText(R.string.desc_pm1_zah);
                    break;
                default:
                    addHolder.textDesc.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Collapsing with GONE alone is paired with 0x0 layout params so the item takes no space in
     * the list; showing it again restores full width and wrap-content height. The call replaces
     * whatever layout params the view had before.
     */
    private void setRowVisibility(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(isVisible ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // Seven rows means the header, five value rows and the conditions row; two rows means the
        // header and the description row.
        if (pillow.getActive()) {
            return 7;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == HEAD_PILLOW) {
            return TYPE_HEAD;
        } else if (!pillow.getActive()) {
            return TYPE_ADD_PILLOW;
        } else if (position == MENU_CONDITIONS) {
            return TYPE_MENU;
        } else {
            return TYPE_VALUE;
        }
    }

}
