/*
 * Binds the risk icons and menu of a policy screen inside the row layout of PolicyAdapter. The
 * constructor picks the menu title and icon arrays. The base class then asks getIconCount how many
 * icon slots to lay out and calls setIcon for each slot below that count. setIcon walks the risk
 * codelist supplied through setRiskIcons and keeps only entries whose risk exists on the policy.
 * It orders those entries by their PORADI value and turns the chosen one into a drawable and
 * caption whose click reports the risk to the listener.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;

public class PolicyAPAdapter extends PolicyAdapter {

    /**
     * Contiguous values from 0 to 7, numbered the same way as the menu position that PolicyAdapter
     * passes to PolicyListener.onMenu.
     */
    public static final int MENU_POLICY = 0;
    public static final int MENU_PAYMENTS = 1;
    public static final int MENU_CARD = 2;
    public static final int MENU_KM = 3;
    public static final int MENU_CAR = 4;
    public static final int MENU_MESSAGES = 5;
    public static final int MENU_TASK = 6;
    public static final int MENU_AGENT = 7;

    public PolicyAPAdapter(Context context, PolicyCacheEntry policy, Integer photoResId, PolicyListener listener) {
        super(context, policy, photoResId, listener);

        // PolicyAdapter reads both arrays when it counts and binds menu rows, so they must be set
        // here before the first layout.
        menuTitlesResId = R.array.policy_ap1_titles;
        menuIconsResId = R.array.policy_ap1_icons;
    }

    protected int getIconCount() {
        // One slot per risk on the policy, or 0 when the policy or its risk list is missing.
        return policy.getParPolicy() != null && policy.getParPolicy().getRisks() != null ? policy.getParPolicy().getRisks().size() : 0;
    }

    protected void setIcon(final int pos, ImageView image, TextView text) {
        // Nothing is drawn until setRiskIcons has supplied the codelist.
        if (riskIcons == null) return;

        // sort by "PORADI"
        GwtXmlParInsuranceRisk icon = null;
        String iconName = null;
        String iconText = null;
        Integer iconResId = null;
        // p counts selection passes and pLast holds the PORADI chosen on the previous pass;
        // because pLast starts at 0, entries with PORADI 0 or below are never picked.
        int p = 0;
        int pLast = 0;
        // Each pass finds the smallest PORADI above pLast among entries whose RIZIKO matches a
        // policy risk, so pass pos yields the pos-th entry in ascending order. Example: with
        // matching PORADI values 5, 2 and 9 and pos 1, pass 0 picks 2 and pass 1 picks 5. Equal
        // PORADI values collapse into the first entry seen. If no entry is left, pBest stays at
        // Integer.MAX_VALUE and icon stays null.
        while (p <= pos) {
            int pBest = Integer.MAX_VALUE;
            for (GwtXmlCodelistEntry item : riskIcons.getEntry()) {
                int pItem = item.getIntValue("PORADI");
                GwtXmlParInsuranceRisk r = getRisk(item.getStringValue("RIZIKO"));
                if (r != null && (pItem < pBest) && (pItem > pLast)) {
                    // Only the final pass records the entry; icon is overwritten each time a
                    // smaller PORADI turns up, so the smallest one remains.
                    if (p == pos) {
                        icon = r;
                        iconName = item.getStringValue("IKONA");
                        iconText = item.getStringValue("NAZEV_LOK");
                        pBest = pItem;
                    } else {
                        pBest = pItem;
                    }
                }
            }
            p++;
            pLast = pBest;
        }

        // Each known IKONA name has a full-colour drawable for an active risk and a light gray one
        // for an inactive risk; unrecognised names fall back to the generic risk drawables.
        if (icon != null && iconName != null) {
            // map the icon name to a drawable
            switch (iconName) {
                case "Asistence":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_asistence : R.drawable.ic_risk_asistence_light_gray;
                    break;
                case "Havarie":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_havarie : R.drawable.ic_risk_havarie_light_gray;
                    break;
                case "Nezavinena":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_nezavinena : R.drawable.ic_risk_nezavinena_light_gray;
                    break;
                case "Odcizeni":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_odcizeni : R.drawable.ic_risk_odcizeni_light_gray;
                    break;
                case "Sklo":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_sklo : R.drawable.ic_risk_sklo_light_gray;
                    break;
                case "Vandal":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_vandal : R.drawable.ic_risk_vandal_light_gray;
                    break;
                case "Uraz":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_uraz : R.drawable.ic_risk_uraz_light_gray;
                    break;
                case "Zavazadla":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_zavazadla : R.drawable.ic_risk_zavazadla_light_gray;
                    break;
                case "Pravni":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_pravni : R.drawable.ic_risk_pravni_light_gray;
                    break;
                case "Zvire":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_zvire : R.drawable.ic_risk_zvire_light_gray;
                    break;
                case "Priroda":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_priroda : R.drawable.ic_risk_priroda_light_gray;
                    break;
                case "Povinne":
                    iconResId = icon.getActive() ? R.drawable.ic_risk_povinne : R.drawable.ic_risk_povinne_light_gray;
                    break;
                default:
                    iconResId = icon.getActive() ? R.drawable.ic_risk : R.drawable.ic_risk_light_gray;
                    break;
            }

            if (iconResId > 0) {
                image.setImageResource(iconResId);
                image.setVisibility(View.VISIBLE);

                text.setText(iconText);
                text.setVisibility(View.VISIBLE);

                final GwtXmlParInsuranceRisk finalIcon = icon;
                final Integer finalIconResId = iconResId;
                // The click reads the caption from the TextView when it fires and passes it, with
                // the risk and the drawable id, to PolicyListener.onRisk.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRisk(finalIcon, text.getText().toString(), finalIconResId);
                    }
                });
            } else {
                // Hides the slot and drops its click handler, so a recycled view does not keep the
                // action of the slot it showed before.
                image.setVisibility(View.INVISIBLE);
                text.setVisibility(View.INVISIBLE);
                image.setOnClickListener(null);
            }
        }
    }
}
