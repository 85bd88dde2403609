/*
 * Builds a RecyclerView list of the insurance risks of one policy, showing only the risks whose
 * getActive() is true. Rows come in a fixed order: a header that marks the policy as insured or
 * not insured, then an optional 'uraz' title with its rows, then an optional 'nemoc' title with
 * its rows, and last two menu rows for terms and price tables when any risk is active.
 * getItemCount, getItemViewType and onBindViewHolder each work out this layout again from the same
 * counting helpers, so all three must change together. The two document ids arrive later through
 * setters that rebind every row, and clicks on the menu rows go to the RiskRP1Listener.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.holders.MenuHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.utils.Utils;

import java.util.List;

public class RiskRP1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes produced by getItemViewType and turned into holders by onCreateViewHolder.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_RISK_RP1 = 1;
    private static final int TYPE_MENU = 2;
    private static final int TYPE_TITLE = 3;

    private GwtXmlParPolicy policy;
    private List<GwtXmlParInsuranceRisk> risks;
    /**
     * Drawable resource shown as the header image.
     */
    private int iconResId;
    /**
     * Stays null until setInsuranceTermsDocumentId supplies a value, and while it is null the
     * terms menu row is collapsed.
     */
    private String insuranceTermsDocumentId = null;
    /**
     * Stays null until setPricesDocumentId supplies a value, and while it is null the prices menu
     * row is collapsed.
     */
    private String pricesDocumentId = null;

    private RiskRP1Listener listener;

    public RiskRP1Adapter(GwtXmlParPolicy policy, List<GwtXmlParInsuranceRisk> risks, int iconResId, RiskRP1Listener listener){
        this.policy = policy;
        this.risks = risks;
        this.iconResId = iconResId;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds the terms row so that its visibility follows the new id;
     * passing null collapses the row again.
     */
    public void setInsuranceTermsDocumentId(String insuranceTermsDocumentId){
        this.insuranceTermsDocumentId = insuranceTermsDocumentId;
        notifyDataSetChanged();
    }

    public void setPricesDocumentId(String pricesDocumentId){
        this.pricesDocumentId = pricesDocumentId;
        notifyDataSetChanged();
    }

    /**
     * Only risk rows inflate their layout here. The other three kinds come from the newInstance
     * factories of their holders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RISK_RP1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_risk_rp1, parent, false);
            return new RiskRp1Holder(v);
        } else if (viewType == TYPE_HEAD){
            return HeaderButtonHolder.newInstance(parent);
        } else if (viewType == TYPE_MENU){
            return MenuHolder.newInstance(parent);
        } else if (viewType == TYPE_TITLE){
            return TitleHolder.newInstance(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The currency is read on every bind but only risk rows use it.
        String currency = policy.getCurrency();

        if (holder instanceof HeaderButtonHolder){
            HeaderButtonHolder h = (HeaderButtonHolder) holder;
            Context context = h.buttonNew.getContext();
            // The icon is fitted into a full-width box whose height is button_width, with 'large'
            // padding on every side.
            h.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            h.image.setImageResource(iconResId);
            int buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.button_width);
            h.layoutImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonWidth));
            int large = context.getResources().getDimensionPixelSize(R.dimen.large);
            h.image.setPadding(large, large, large, large);
            // The header button works as a status label. When at least one risk is active it shows
            // 'insured' with the highlighted tick, otherwise 'not insured' with the no-check icon.
            // The drawable goes in the top slot, so it sits above the text.
            boolean insured = getActiveRiskCount() > 0;
            h.buttonNew.setText(insured ? R.string.insured : R.string.not_insured);
            Drawable right = context.getDrawable(insured ? R.drawable.ic_tick_highlighted : R.drawable.ic_check_no);
            h.buttonNew.setCompoundDrawablesWithIntrinsicBounds(null, right, null, null);
            h.buttonNew.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
            // A transparent background, wrap-content size and bottom-only padding make the button
            // look like plain text under the icon.
            h.buttonNew.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            h.buttonNew.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            h.buttonNew.setPadding(0, 0, 0, large);
        } else if (holder instanceof RiskRp1Holder){
            RiskRp1Holder h = (RiskRp1Holder) holder;
            Context context = h.view.getContext();

            // Position 0 is the header and position 1 is the first title, so risk rows start at
            // riskPos 0. When both groups are present, the 'nemoc' title takes one more slot.
            // Example with 2 'uraz' and 3 'nemoc': positions 2 and 3 give 0 and 1. Position 5
            // gives 3, which is at least 2 + 1, so it becomes 2. Position 7 becomes 4.
            int riskPos = position - 2;
            if (getActiveUrazCount() > 0 && getActiveNemocCount() > 0 && riskPos >= getActiveUrazCount() + 1){
                riskPos = position - 3;
            }

            // riskPos counts active risks in list order, so the list is expected to hold its
            // 'uraz' risks ahead of its 'nemoc' risks.
            GwtXmlParInsuranceRisk r = getActiveRiskAt(riskPos);
            // When no active risk exists at riskPos, name1 shows the computed index and both
            // counts instead of a label.
            if (r == null){
                String t = "riskPos=" + riskPos + ", ActiveUrazCount=" + getActiveUrazCount() + ", getActiveNemocCount=" + getActiveNemocCount();
                h.name1.setText(t);
            }
            if (r != null){
                // Chooses between the decrease_price and constant_price wording for the ids that
                // the fixed-price branches below do not match: "K" anywhere in the id or a leading
                // "H" selects decrease_price.
                boolean riskKnee = r.getId().contains("K") || r.getId().startsWith("H");
                // Each pair or group of ids covers the variant with "U" and the one without, so
                // both groups share the same labels.
                if ("PU1".equals(r.getId()) || "P1".equals(r.getId())){
                    h.name1.setText(R.string.price_1_day_57);
                } else if ("PU2".equals(r.getId()) || "P2".equals(r.getId())){
                    h.name1.setText(R.string.price_1_day_29_56);
                } else if ("OU1".equals(r.getId()) || "O1".equals(r.getId())){
                    h.name1.setText(R.string.price_1_day_29);
                } else if ("NU1".equals(r.getId()) || "N1".equals(r.getId())){
                    h.name1.setText(R.string.price_1_day);
                } else if ("IU2".equals(r.getId()) || "IUK2".equals(r.getId()) || "I2".equals(r.getId()) || "IK2".equals(r.getId())){
                    // The suffix is appended as written, after the localized decrease or constant
                    // wording.
                    h.name1.setText(context.getString(riskKnee ? R.string.decrease_price : R.string.constant_price) + " (2+3)");
                } else if ("IU3".equals(r.getId()) || "IUK3".equals(r.getId()) || "I3".equals(r.getId()) || "IK3".equals(r.getId())){
                    h.name1.setText(context.getString(riskKnee ? R.string.decrease_price : R.string.constant_price) + " (3)");
                } else {
                    h.name1.setText(riskKnee ? R.string.decrease_price : R.string.constant_price);
                }
                // For example, the price label followed by the lower-cased frequency text of the
                // policy.
                String price = context.getString(R.string.price) + " " + policy.getFrequencyText(context).toLowerCase();
                h.name2.setText(price);
                h.value1.setText(r.getSumInsuredText(context, currency));
                h.value2.setText(r.getPriceOnceText(context, policy.getFrequency(), currency));
                // The risk's own end text wins; when it is empty the row falls back to the end
                // text of the whole policy.
                String end = r.getEndText();
                if (!TextUtils.isEmpty(end)){
                    h.value3.setText(end);
                } else {
                    h.value3.setText(policy.getEndText(context));
                }
            }
        } else if (holder instanceof TitleHolder){
            TitleHolder h = (TitleHolder) holder;
            int resIdTitle = R.string.nemoc;

            // Position 1 always holds the first title, which is 'uraz' when any 'uraz' risk is
            // active. Any other title position can only be the 'nemoc' title that follows the
            // 'uraz' rows.
            if (position == 1){
                resIdTitle = getActiveUrazCount() > 0 ? R.string.uraz : R.string.nemoc;
                h.textTitle.setText(resIdTitle);
            } else {
                resIdTitle = R.string.nemoc;
                h.textTitle.setText(resIdTitle);
            }

        } else if (holder instanceof MenuHolder){
            MenuHolder h = (MenuHolder) holder;
            h.text.setTextColor(Utils.getAttrColor(h.text.getContext(), R.attr.baseColor));
            // The second-to-last row links to the terms and the last row links to the price
            // tables. The click listener is set even while the row is collapsed.
            if (position == getItemCount() - 2) {
                boolean show = insuranceTermsDocumentId != null;
                setRowVisibility(h.view, show ? true : false);
                h.text.setText(R.string.conditions);
                h.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onTerms();
                    }
                });
            } else if (position == getItemCount() - 1){
                boolean show = pricesDocumentId != null;
                setRowVisibility(h.view, show ? true : false);
                h.text.setText(R.string.prices_tables);
                h.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onPrices();
                    }
                });
            }
        }
    }

    /**
     * Besides GONE, a 0×0 size is set so the recycled row takes no space. The visible branch must
     * restore full width and wrap-content height, because the same holder may have been collapsed
     * before.
     */
    private void setRowVisibility(View view, boolean visible){
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visible ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order. The header test comes first, and the menu test runs before the
        // title tests so that the last two positions always become menu rows.
        if (position == 0){
            return TYPE_HEAD;
        } else if (getActiveRiskCount() > 0 && position >= getItemCount() - 2){
            // if at least one risk is active, then show menu items (terms and prices)
            return TYPE_MENU;
        } else if (getActiveRiskCount() > 0 && position == 1) {
            // first title row means 'uraz' (if active) or 'nemoc'
            return TYPE_TITLE;
        } else if (getActiveUrazCount() > 0 && getActiveNemocCount() > 0 && position == getActiveUrazCount() + 2){
            return TYPE_TITLE;
        }

        // Every position not caught above, including every position when nothing is active except
        // 0, is a risk row.
        return TYPE_RISK_RP1;
    }

    /**
     * Each helper walks the whole risk list on every call, and they are called many times per bind
     * and per count.
     */
    private int getActiveRiskCount(){
        int n = 0;
        for (GwtXmlParInsuranceRisk r : risks){
            if (r.getActive()){
                n++;
            }
        }
        return n;
    }

    /**
     * Counts active risks whose id contains "U" or equals "ZL1".
     */
    private int getActiveUrazCount(){
        int n = 0;
        for (GwtXmlParInsuranceRisk r : risks){
            if (r.getActive()){
                if (r.getId().contains("U") || r.getId().equals("ZL1")){
                    n++;
                }
            }
        }
        return n;
    }

    private int getActiveNemocCount(){
        int n = 0;
        for (GwtXmlParInsuranceRisk r : risks){
            if (r.getActive()){
                // Counts active risks outside the 'uraz' test. "ZN1" and "ZNK1" are also named
                // explicitly. A risk can only be counted twice if its id contains "U" and is also
                // one of those two ids, which neither is.
                if (!(r.getId().contains("U") || r.getId().equals("ZL1")) || r.getId().equals("ZN1") || r.getId().equals("ZNK1")){
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Returns the active risk at the given index among active risks only. It returns null when the
     * index is negative or past the last active risk.
     */
    private GwtXmlParInsuranceRisk getActiveRiskAt(int position){
        int n = 0;
        for (GwtXmlParInsuranceRisk r : risks){
            if (r.getActive()){
                if (position == n){
                    return r;
                }
                n++;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // Example: 2 active 'uraz' and 3 active 'nemoc' give 1 + (1 + 2) + (1 + 3) + 2 = 10 rows.
        // With no active risk, only the header row remains.
        int n = 1; // head
        if (getActiveUrazCount() > 0){
            // first row is 'uraz' title
            n++;
            // following are actual 'uraz' rows, just add the count
            n += getActiveUrazCount();
        }
        // similarly for 'nemoc'
        if (getActiveNemocCount() > 0) {
            n++;
            n += getActiveNemocCount();
        }

        if (getActiveRiskCount() > 0) {
            // if at least one active risk, then show buttons: 1) terms of policy, 2) tables of prices
            n += 2;
        }
        return n;
    }

    public interface RiskRP1Listener {
        void onTerms();
        void onPrices();
    }

    /**
     * Inner holder for one risk row. ButterKnife.bind fills its six fields through the generated
     * binding.
     */
    public class RiskRp1Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.risk_rp1_name_1) public TextView name1;
        @BindView(R.id.risk_rp1_name_2) public TextView name2;
        @BindView(R.id.risk_rp1_name_3) public TextView name3;
        @BindView(R.id.risk_rp1_value_1) public TextView value1;
        @BindView(R.id.risk_rp1_value_2) public TextView value2;
        @BindView(R.id.risk_rp1_value_3) public TextView value3;

        /**
         * Keeps the item view so that onBindViewHolder can reach a Context.
         */
        View view;

        public RiskRp1Holder(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
