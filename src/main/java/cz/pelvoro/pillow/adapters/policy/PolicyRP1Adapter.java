/*
 * Supplies the risk icons for an RP1 policy screen on top of PolicyAdapter, which it points at the
 * RP1 menu title and icon arrays. Allowed risks of the policy are grouped by the code that
 * riskIcons gives them. getIconCount reports how many distinct codes exist. setIcon(position, …)
 * rebuilds the groups, picks the group whose order ranks at that position, and maps its code to an
 * icon, a short title, a detail title and a preferred ordering of risk IDs. Tapping the icon
 * passes that code, the reordered risks, the detail title and the icon resource to the listener's
 * onRisks.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;

import java.util.ArrayList;
import java.util.List;

public class PolicyRP1Adapter extends PolicyAdapter {
    public static final int MENU_POLICY = 0;
    public static final int MENU_PAYMENTS = 1;
    public static final int MENU_PERSON = 2;
    public static final int MENU_MESSAGES = 3;
    public static final int MENU_TASK = 4;
    public static final int MENU_AGENT = 5;

    public PolicyRP1Adapter(Context context, PolicyCacheEntry entryCurrent, Integer riskIcons, PolicyListener listener) {
        super(context, entryCurrent, riskIcons, listener);
        // Assigned after super(...) returns, so the base constructor itself cannot see these RP1
        // array IDs.
        menuTitlesResId = R.array.policy_rp1_titles;
        menuIconsResId = R.array.policy_rp1_icons;
    }

    /**
     * Counts distinct non-empty codes among allowed risks, and returns 0 when riskIcons, the par
     * policy or its risk list is null.
     */
    protected int getIconCount() {
        List<String> codeList = new ArrayList<>();
        if (riskIcons != null && policy.getParPolicy() != null && policy.getParPolicy().getRisks() != null) {
            for (GwtXmlParInsuranceRisk risk : policy.getParPolicy().getRisks()) {
                if (risk.getRiskAllowed()) {
                    String code = risk.getCode(riskIcons);
                    // Duplicate codes are skipped, so several risks sharing one code count as one
                    // icon.
                    if (!TextUtils.isEmpty(code) && codeList.contains(code) == false) {
                        codeList.add(code);
                    }
                }
            }
        }
        return codeList.size();
    }

    /**
     * True when at least one risk is both active and allowed; an empty list gives false. The
     * result chooses between the colored and the light-gray icon.
     */
    private boolean isSomeRiskActive(List<GwtXmlParInsuranceRisk> risks) {
        boolean risksActive = false;
        for(GwtXmlParInsuranceRisk risk : risks) {
            if (risk.getActive() && risk.getRiskAllowed()) risksActive = true;
        }
        return risksActive;
    }

    /**
     * Builds a new list in the order of codes: for each code it appends the first risk whose ID
     * equals it. Risks whose ID matches no code are left out, and a code with no match adds
     * nothing. Example: codes {"HU1", "H1"} over risks with IDs [H1, X, HU1] gives [HU1, H1].
     */
    List<GwtXmlParInsuranceRisk> sortRisksByIds(List<GwtXmlParInsuranceRisk> risks, String[] codes) {
        List<GwtXmlParInsuranceRisk> sortedRisks = new ArrayList<>();
        for (int c = 0; c < codes.length; c++) {
            String code = codes[c];
            for (GwtXmlParInsuranceRisk risk : risks) {
                if (code.equals(risk.getId())) {
                    sortedRisks.add(risk);
                    break;
                }
            }
        }
        return sortedRisks;
    }

    /**
     * Rebuilds the code groups on every call, so each position costs a full pass over the policy's
     * risks; when riskIcons is null the views are not touched.
     */
    protected void setIcon(int position, ImageView image, TextView textTitle) {
        if (riskIcons == null) return;
        List<String> codeList = new ArrayList<>();
        List<Integer> orderList = new ArrayList<>();
        List<List<GwtXmlParInsuranceRisk>> codeRisks = new ArrayList<>();
        // Groups allowed risks by code, keeping codeList, orderList and codeRisks aligned by
        // index. A code starts a group only from a risk with a non-null order and a non-empty
        // code; later risks with that code join the group whatever their order, and a risk whose
        // code has no group yet is skipped.
        for (GwtXmlParInsuranceRisk risk : policy.getParPolicy().getRisks()) {
            if (risk.getRiskAllowed()) {
                String code = risk.getCode(riskIcons);
                Integer order = risk.getOrder(riskIcons);
                if (order != null && !TextUtils.isEmpty(code) && codeList.contains(code) == false) {
                    codeList.add(code);
                    orderList.add(order);
                    List<GwtXmlParInsuranceRisk> risks = new ArrayList<>();
                    risks.add(risk);
                    codeRisks.add(risks);
                } else {
                    int i = codeList.indexOf(code);
                    if (i < 0) continue;
                    // A group's order is the smallest non-null order among its risks, e.g. orders
                    // 20 then 5 leave 5.
                    if (order != null && order < orderList.get(i)) orderList.set(i, order);
                    codeRisks.get(i).add(risk);
                }
            }
        }

        // pick the code with the position-th smallest order
        int oLast = 0;
        int count = 0;
        String code = null;
        List<GwtXmlParInsuranceRisk> risks = null;
        // Each pass finds the smallest order strictly above oLast, so pass k lands on the k-th
        // distinct order. Example: orders [30, 10, 20] and position 1: pass 0 finds 10, pass 1
        // finds 20 and picks the third code. Orders of 0 or below are never chosen, two codes with
        // equal order yield only the first, and a position past the last distinct order leaves
        // code null.
        while (count <= position) {
            int o = Integer.MAX_VALUE;
            for (int c = 0; c < codeList.size(); c++) {
                int orderVal = orderList.get(c);
                if (orderVal < o && orderVal > oLast) {
                    // The assignment repeats each time o shrinks within the pass, so the last one
                    // kept belongs to that pass's minimum.
                    if (count == position) {
                        code = codeList.get(c);
                        risks = codeRisks.get(c);
                    }
                    o = orderVal;
                }
            }
            count++;
            oLast = o;
        }

        // No group ranks at this position, so the views are left as they were.
        if (code == null || risks == null) return;

        int iconId;
        String title;
        String detail;
        String[] codes;
        // Each known code fixes the icon pair, the short title under the icon, the detail title
        // passed on tap, and the risk IDs in the order they reach the listener; any other code
        // gets a generic icon, empty titles and no IDs, so its tap passes an empty list.
        switch (code) {
            case "H1":
                // icon
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_uver : R.drawable.ic_risk_rp1_uver_light_gray;
                // detail
                title = "K úvěru";
                detail = title;
                // sort
                codes = new String[] {"HU1", "H1"};
                break;
            case "I1":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_invalidita : R.drawable.ic_risk_rp1_invalidita_light_gray;
                title = "Invalidita 1";
                detail = "Invalidita (1. stupeň)";
                codes = new String[] {"IU1", "IUK1", "I1", "IK1"};
                break;
            case "I2":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_invalidita : R.drawable.ic_risk_rp1_invalidita_light_gray;
                title = "Invalidita 2, 3";
                detail = "Invalidita (2. a 3. stupeň)";
                codes = new String[] {"IU2", "IUK2", "IU3", "IUK3", "I2", "IK2", "I3", "IK3"};
                break;
            case "N1":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_hospitalizace : R.drawable.ic_risk_rp1_hospitalizace_light_gray;
                title = "Hospitalizace";
                detail = title;
                codes = new String[] {"NU1", "N1"};
                break;
            case "O1":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_neschopnost : R.drawable.ic_risk_rp1_neschopnost_light_gray;
                title = "Ošetřování";
                detail = title;
                codes = new String[] {"OU1", "O1"};
                break;
            case "SM":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_smrt : R.drawable.ic_risk_rp1_smrt_light_gray;
                title = "Smrt úraz/nemoc";
                detail = "Smrt úrazem/nemocí";
                codes = new String[] {"SMU1", "SMUK1", "SM1", "SMK1"};
                break;
            case "T1":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_nasledky : R.drawable.ic_risk_rp1_nasledky_light_gray;
                title = "Trvalé následky";
                detail = title;
                codes = new String[] {"TU1", "T1"};
                break;
            case "P12":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_neschopnost : R.drawable.ic_risk_rp1_neschopnost_light_gray;
                title = "Neschopnost";
                detail = "Pracovní neschopnost";
                codes = new String[] {"PU1", "PU2", "P1", "P2"};
                break;
            case "ZL1":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_zlomeniny : R.drawable.ic_risk_rp1_zlomeniny_light_gray;
                title = "Zlomeniny";
                detail = title;
                codes = new String[] {"ZL1"};
                break;
            case "ZN1":
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk_rp1_nemoci : R.drawable.ic_risk_rp1_nemoci_light_gray;
                title = "Závažné nemoci";
                detail = title;
                codes = new String[] {"ZN1", "ZNK1"};
                break;
            default:
                iconId = isSomeRiskActive(risks) ? R.drawable.ic_risk : R.drawable.ic_risk_light_gray;
                title = "";
                detail = "";
                codes = new String[0];
                break;
        }

        if (iconId > 0) {
            // final data
            final String finalCode = code;
            final int finalIconResId = iconId;
            final String finalDetailTitle = detail;
            // Risks in the group whose ID is not in the case's list are left out of what the
            // listener receives.
            final List<GwtXmlParInsuranceRisk> finalIconRisks = sortRisksByIds(risks, codes);
            // assign data
            image.setImageResource(iconId);
            image.setVisibility(View.VISIBLE);
            textTitle.setText(title);
            textTitle.setVisibility(View.VISIBLE);
            // set listener
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRisks(finalCode, finalIconRisks, finalDetailTitle, finalIconResId);
                }
            });
        } else {
            // Hiding also clears the click listener so no handler from an earlier bind stays on
            // the view.
            image.setVisibility(View.INVISIBLE);
            textTitle.setVisibility(View.INVISIBLE);
            image.setOnClickListener(null);
        }
    }
}
