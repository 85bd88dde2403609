/*
 * Specializes PolicyAdapter by setting its own menu title and icon arrays and by supplying how
 * risk icons are counted and drawn. getIconCount reports how many pillows are allowed and not ST,
 * and setIcon fills the icon slot for a given index by picking the index-th such pillow in
 * ascending order, mapping its icon key to a drawable and wiring a tap to listener.onPillow. Both
 * read the pillows of the wrapped PolicyCacheEntry and use riskIcons and listener from the base
 * class.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;

public class PolicyPM1Adapter extends PolicyAdapter {

    public static final int MENU_POLICY = 0;
    public static final int MENU_PAYMENTS = 1;
    public static final int MENU_PROPERTY = 2;
    public static final int MENU_SKI = 3;
    public static final int MENU_MESSAGES = 4;
    public static final int MENU_TASK = 5;
    public static final int MENU_AGENT = 6;

    public PolicyPM1Adapter(Context context, PolicyCacheEntry policy, Integer photoResId, PolicyListener listener) {
        super(context, policy, photoResId, listener);
        // Assigned after super returns, so these replace whatever the base constructor left in the
        // fields.
        menuTitlesResId = R.array.policy_pm1_titles;
        menuIconsResId = R.array.policy_pm1_icons;
    }

    @Override
    void setIcon(int id, ImageView imgRisk, TextView txtRisk) {
        // Without the risk icon table no order, icon or title can be looked up, so the slot is
        // left untouched.
        if (riskIcons == null) {
            return;
        }
        // pick the id-th allowed pillow by ascending order
        GwtXmlParPolicyPillow finalPillow = null;
        // Each pass i finds the smallest order strictly above lastOrder, so after pass i lastOrder
        // holds the (i+1)-th smallest order; with orders 3, 1, 5 and id 1, pass 0 yields 1 and
        // pass 1 yields 3, picking that pillow.
        int lastOrder = 0;
        for (int i = 0; i <= id; i++) {
            Integer order = null;
            int newOrder = Integer.MAX_VALUE;
            for (GwtXmlParPolicyPillow pillow : policy.getParPolicy().getPillows()) {
                // Same filter as getIconCount: disallowed pillows and the ST pillow never occupy a
                // slot.
                if (!pillow.getPillowAllowed() || "ST".equals(pillow.getId())) {
                    continue;
                }
                order = pillow.getOrder(riskIcons);
                // Pillows with no order in riskIcons are skipped as well.
                if (order == null) {
                    continue;
                }
                // Orders must exceed lastOrder, which starts at 0, so an order of 0 or less is
                // never picked, and of two pillows sharing an order only the first one found can
                // win.
                if (order < newOrder && order > lastOrder) {
                    newOrder = order;
                    // Written only on the last pass, finalPillow ends as the pillow with the
                    // smallest qualifying order; if fewer than id plus one pillows qualify, it
                    // stays null and nothing is shown.
                    if (i == id) {
                        finalPillow = pillow;
                    }
                }
            }
            // If a pass finds nothing, lastOrder becomes Integer.MAX_VALUE and no later pass can
            // match.
            lastOrder = newOrder;
        }

        if (finalPillow != null) {
            int iconResId;
            // Each known icon key maps to a full-colour drawable for an active pillow and its
            // light gray variant otherwise; unknown keys fall back to the generic risk icon.
            switch (finalPillow.getIcon(riskIcons)) {
                case "Majetek_povoden":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_povoden;
                    else iconResId = R.drawable.ic_risk_pm1_povoden_light_gray;
                    break;
                case "Majetek_vandalisums":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_kradez_a_vandalismus;
                    else iconResId = R.drawable.ic_risk_pm1_kradez_a_vandalismus_light_gray;
                    break;
                case "Majetek_zakladni":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_zakladni_a_vodovodni_skody;
                    else iconResId = R.drawable.ic_risk_pm1_zakladni_a_vodovodni_skody_light_gray;
                    break;
                case "Majetek_asistence":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_asistence;
                    else iconResId = R.drawable.ic_risk_pm1_asistence_light_gray;
                    break;
                case "Majetek_veci_mimo_domov":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_veci_mimo_domov;
                    else iconResId = R.drawable.ic_risk_pm1_veci_mimo_domov_light_gray;
                    break;
                case "Majetek_odpo_bezny_zivot":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_odpovednost_pro_bezny_zivot;
                    else iconResId = R.drawable.ic_risk_pm1_odpovednost_pro_bezny_zivot_light_gray;
                    break;
                case "Majetek_odpo_majetek":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_odpovednost_k_nemovitosti;
                    else iconResId = R.drawable.ic_risk_pm1_odpovednost_k_nemovitosti_light_gray;
                    break;
                case "Majetek_skla_a_sanita":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_skla_a_sanita;
                    else iconResId = R.drawable.ic_risk_pm1_skla_a_sanita_light_gray;
                    break;
                case "Majetek_ztrata_najemneho":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_ztrata_najemneho;
                    else iconResId = R.drawable.ic_risk_pm1_ztrata_najemneho_light_gray;
                    break;
                case "Majetek_zahrada":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_zahrada;
                    else iconResId = R.drawable.ic_risk_pm1_zahrada_light_gray;
                    break;
                case "Majetek_elektro_skody":
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk_pm1_elektro_skody;
                    else iconResId = R.drawable.ic_risk_pm1_elektro_skody_light_gray;
                    break;
                default:
                    if (finalPillow.getActive())
                        iconResId = R.drawable.ic_risk;
                    else iconResId = R.drawable.ic_risk_light_gray;
                    break;
            }
            imgRisk.setImageResource(iconResId);
            imgRisk.setVisibility(View.VISIBLE);
            final String title = finalPillow.getTitle(riskIcons);
            txtRisk.setText(title);
            txtRisk.setVisibility(View.VISIBLE);
            // finalPillow is reassigned inside the loop, so it is not effectively final and the
            // anonymous listener cannot capture it directly; the copy fixes the value it sees.
            GwtXmlParPolicyPillow finalPillow1 = finalPillow;
            int finalIconResId = iconResId;
            imgRisk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the chosen pillow with the same title and drawable shown in the slot.
                    listener.onPillow(finalPillow1, title, finalIconResId);
                }
            });
        }
    }

    @Override
    int getIconCount() {
        // Returns 0 when the policy or its pillow list is missing; otherwise counts the pillows
        // passing the same allowed and not-ST filter as setIcon.
        int count = 0;
        GwtXmlParPolicy parPolicy = policy.getParPolicy();
        if (parPolicy == null || policy.getParPolicy().getPillows() == null) {
            return count;
        }
        for (GwtXmlParPolicyPillow pillow : policy.getParPolicy().getPillows()) {
            if (pillow.getPillowAllowed() && !"ST".equals(pillow.getId())) {
                count++;
            }
        }
        return count;
    }
}
