/*
 * Holds one insurance risk of a policy and turns its variant, premium and end date into display
 * text. The prefix of its id (AS, UR, ZA, PR, SK) decides which code-list lookups apply. Most
 * lookups find the variant's entry in one code list, then follow one of its columns (ASIST, NAS,
 * LIM_PR, LIM_ZA, SPOLUUCAST, SKLO) into a second list. Title, icon, code and order are found
 * instead by matching the risk id against the RIZIKO column. Premiums are scaled by the policy's
 * payment frequency, and required risks are resolved through GwtXmlParPolicy.getRiskById.
 */
package cz.pelvoro.pillow.models.policycachelist;

import android.content.Context;
import android.text.TextUtils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GwtXmlParInsuranceRisk {
    /**
     * Vlastní kód bizniz rizika
     */
    String id;

    Boolean active;

    /**
     * Null is read as allowed by getRiskAllowed.
     */
    Boolean riskAllowed;

    /**
     * Entry id in the variant code list; most text getters start from it.
     */
    String variant;

    String sumInsured;

    /**
     * Numeric text that the price methods parse with Double.parseDouble, so it must be non-null
     * and numeric when they run.
     */
    String premium;

    String limit;

    String deductible;

    /**
     * Ids of other risks on the same policy; those found there and inactive are added to the price
     * sum and listed by getRequiredRisksText.
     */
    List<String> requiredRisks;

    List<String> possibleVariants;

    List<String> possibleLimits;

    List<String> possibleDeductibles;

    /**
     * Date-time string that getEndText shows as day.month.year.
     */
    String end;

    String insuranceConditions;

    /**
     * Copies only id, active and variant; every other field of the copy, including premium and all
     * the lists, stays null.
     */
    public GwtXmlParInsuranceRisk(GwtXmlParInsuranceRisk r) {
        id = r.id;
        active = r.active;
        variant = r.variant;
    }

    public String getId()
    {
        return id;
    }

    public Boolean getActive() {
        return active;
    }

    /**
     * A missing value defaults to true, so only an explicit false disallows the risk.
     */
    public Boolean getRiskAllowed() {
        return riskAllowed!=null ? riskAllowed : true;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    /**
     * Reads the GAP flag of the variant entry: true gives the new-price label and false the
     * usual-price label. A missing list, entry or flag gives an empty string.
     */
    public String getPriceText(Context context, GwtXmlCodelistEntries entries)
    {
        if (entries!=null) {
            GwtXmlCodelistEntry entry = entries.getEntryById(variant);
            if (entry!=null) {
                Boolean gap = entry.getBooleanValue("GAP");
                if (gap==null)
                    return "";

                if (gap)
                    return context.getString(R.string.new_price);
                else
                    return context.getString(R.string.usual_price);
            }
        }
        return "";
    }

    /**
     * Two-step lookup: the variant entry's ASIST value is used as an id in asCodelistEntries, and
     * that entry's POPIS text is returned. A missing list or entry at either step gives an empty
     * string.
     */
    public static String getVariantASText(String variant, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries asCodelistEntries)
    {
        if (codelistEntries!=null && asCodelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);
            if (entry!=null) {
                GwtXmlCodelistEntry limitEntry = asCodelistEntries.getEntryById(entry.getStringValue("ASIST"));
                if (limitEntry!=null) {
                    return limitEntry.getStringValue("POPIS");
                }

            }
        }

        return "";
    }

    /**
     * Same two-step lookup as the AS variant, but it follows the NAS column into
     * nasCodelistEntries.
     */
    public static String getVariantURText(String variant, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries nasCodelistEntries)
    {
        if (codelistEntries!=null && nasCodelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);
            if (entry!=null) {
                GwtXmlCodelistEntry limitEntry = nasCodelistEntries.getEntryById(entry.getStringValue("NAS"));
                if (limitEntry!=null) {
                    return limitEntry.getStringValue("POPIS");
                }
            }
        }

        return "";
    }

    /**
     * Picks the lookup by id prefix, AS or UR; any other prefix gives an empty string. id must be
     * non-null.
     */
    public String getAPVariantText(GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries asCodelistEntries, GwtXmlCodelistEntries nasCodelistEntries)
    {
        if (id.startsWith("AS")) {
            return getVariantASText(variant, codelistEntries, asCodelistEntries);
        }
        else if (id.startsWith("UR")) {
            return getVariantURText(variant, codelistEntries, nasCodelistEntries);
        }

        return "";
    }

    public String getLimit1PRText(Context context, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries limit1EntryCodelistEntries, String currency)
    {
        return getLimit1PRText(context, variant, codelistEntries, limit1EntryCodelistEntries, currency);
    }

    /**
     * Follows the variant entry's LIM_PR value into the limit list and formats that entry's LIMIT1
     * amount with Utils.strToCurrency. The amount is unboxed through longValue, so the limit entry
     * must carry a LIMIT1 value.
     */
    public static String getLimit1PRText(Context context, String variant, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries limit1EntryCodelistEntries, String currency)
    {
        if (codelistEntries!=null && limit1EntryCodelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);
            if (entry==null)
                return "";

            GwtXmlCodelistEntry limitEntry = limit1EntryCodelistEntries.getEntryById(entry.getStringValue("LIM_PR"));
            if (limitEntry==null)
                return "";
            Long sumInsured = limitEntry.getBigDecimalValue("LIMIT1");

            return Utils.strToCurrency(context, Long.toString(sumInsured.longValue()), currency, false);
        }

        return "";
    }

    public String getLimit2PRText(Context context, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries limit1EntryCodelistEntries, String currency)
    {
        return getLimit2PRText(context, variant, codelistEntries, limit1EntryCodelistEntries, currency);
    }

    /**
     * Identical to the LIMIT1 version, except that it reads LIMIT2 from the same limit entry.
     */
    public static String getLimit2PRText(Context context, String variant, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries limit1EntryCodelistEntries, String currency)
    {
        if (codelistEntries!=null && limit1EntryCodelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);
            if (entry==null)
                return "";

            GwtXmlCodelistEntry limitEntry = limit1EntryCodelistEntries.getEntryById(entry.getStringValue("LIM_PR"));
            if (limitEntry==null)
                return "";
            Long sumInsured = limitEntry.getBigDecimalValue("LIMIT2");

            return Utils.strToCurrency(context, Long.toString(sumInsured.longValue()), currency, false);
        }

        return "";
    }

    /**
     * Same two-step pattern as the PR limits, but through the LIM_ZA column, with the amount read
     * from LIMIT.
     */
    public static String getLimitZAText(Context context, String variant, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries limitEntryCodelistEntries, String currency)
    {
        if (codelistEntries==null)
            return "";

        GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);

        if (entry==null || limitEntryCodelistEntries==null)
            return "";

        GwtXmlCodelistEntry limitEntry = limitEntryCodelistEntries.getEntryById(entry.getStringValue("LIM_ZA"));
        if (limitEntry==null)
            return "";
        Long sumInsured = limitEntry.getBigDecimalValue("LIMIT");

        return Utils.strToCurrency(context, Long.toString(sumInsured.longValue()), currency, false);
    }

    /**
     * ZA risks take the LIM_ZA path with limitCodelistEntries, and PR risks take the LIMIT1 path
     * with limit1EntryCodelistEntries. Other prefixes give an empty string.
     */
    public String getLimitText(Context context, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries limit1EntryCodelistEntries, GwtXmlCodelistEntries limitCodelistEntries, String currency)
    {
        if (id.startsWith("ZA")) {
            return getLimitZAText(context, variant, codelistEntries, limitCodelistEntries, currency);
        }
        else if (id.startsWith("PR")) {
            return getLimit1PRText(context, variant, codelistEntries, limit1EntryCodelistEntries, currency);
        }

        return "";
    }

    /**
     * Ids ZA2 and SK2 always show a fixed 10% without any lookup. Otherwise the variant's
     * SPOLUUCAST value selects an entry whose SPOL amount is formatted as currency; for example,
     * SPOL 5000 formats "5000". With tenPercentOnly, a zero amount or any failed lookup shows the
     * without-participation text; without it, a failed lookup formats "0". Missing code lists give
     * an empty string.
     */
    public static String getParticipationText(Context context, String id, String variant, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries partCodelistEntries, String currency, boolean tenPercentOnly)
    {
        if ("ZA2".equals(id)||"SK2".equals(id))
            return "10%";

        if (codelistEntries!=null && partCodelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);
            if (entry!=null) {
                String participation = entry.getStringValue("SPOLUUCAST");
                if (!TextUtils.isEmpty(participation)) {
                    GwtXmlCodelistEntry partEntry = partCodelistEntries.getEntryById(participation);
                    if (partEntry!=null) {
                        Long spol = partEntry.getBigDecimalValue("SPOL");
                        if (spol!=null) {
                            if (spol==0 && tenPercentOnly)
                                return context.getString(R.string.without_participation);
                            else
                                return Utils.strToCurrency(context, Long.toString(spol), currency, false);
                        }
                    }
                }
            }

            if (tenPercentOnly) {
                return context.getString(R.string.without_participation);
            }
            else {
                return Utils.strToCurrency(context, "0", currency, false);
            }
        }

        return "";
    }

    /**
     * SK2 and ZA2 get fixed wording built from resources. Otherwise, missing lists give an empty
     * string and an unknown variant returns the variant code itself. An empty SPOLUUCAST, an
     * unknown participation entry or a SPOL of zero give the without-participation text. In every
     * other case the entry's POPIS is returned with its first letter upper-cased, so "abc" becomes
     * "Abc"; POPIS must be non-empty for the substring calls.
     */
    public static String getParticipationDescText(Context context, String id, String variant, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries partCodelistEntries)
    {
        if ("SK2".equals(id))
            return context.getString(R.string.participation)+" 10% "+context.getString(R.string.and)+" 0%";

        else if ("ZA2".equals(id))
            return context.getString(R.string.participation)+" 10%";

        if (codelistEntries==null||partCodelistEntries==null)
            return "";

        GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);
        if (entry==null)
            return variant;

        String participation = entry.getStringValue("SPOLUUCAST");
        if (TextUtils.isEmpty(participation))
            return context.getString(R.string.without_participation);

        GwtXmlCodelistEntry partEntry = partCodelistEntries.getEntryById(participation);
        if (partEntry==null)
            return context.getString(R.string.without_participation);

        Long spol = partEntry.getBigDecimalValue("SPOL");
        if (spol!=null && spol==0)
            return context.getString(R.string.without_participation);

        String s = partEntry.getStringValue("POPIS");
        return s.substring(0,1).toUpperCase()+s.substring(1);
    }

    /**
     * Passes this risk's id and variant to the static version.
     */
    public String getParticipationDescText(Context context, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries partCodelistEntries)
    {
        return getParticipationDescText(context, id, variant, codelistEntries, partCodelistEntries);
    }

    /**
     * Passes this risk's id and variant to the static version.
     */
    public String getParticipationText(Context context, GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries partCodelistEntries, String currency, boolean tenPercentOnly)
    {
        return getParticipationText(context, id, variant, codelistEntries, partCodelistEntries, currency, tenPercentOnly);
    }

    /**
     * Only SK risks have this text: the variant entry's SKLO value is looked up in
     * wayCodelistEntries and that entry's POPIS is returned. Everything else gives an empty
     * string.
     */
    public String getWayText(GwtXmlCodelistEntries codelistEntries, GwtXmlCodelistEntries wayCodelistEntries)
    {
        if (id.startsWith("SK")&&codelistEntries!=null&&wayCodelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryById(variant);
            if (entry==null)
                return "";
            entry = wayCodelistEntries.getEntryById(entry.getStringValue("SKLO"));
            if (entry!=null)
                return entry.getStringValue("POPIS");
        }

        return "";
    }

    /**
     * Scales the premium by a factor chosen from the frequency code: "0" and "1" multiply by 12,
     * "2" by 6, "4" by 3, and "12" keeps it as is. For example, premium "100.5" with frequency "2"
     * gives "603.0". For any other code priceOnce stays empty, never null, so the empty string is
     * passed to strToCurrency.
     */
    public String getPriceOnceText(Context context, String frequency, String currency)
    {
        String priceOnce = "";
        if ("0".equals(frequency) || "1".equals(frequency)) {
            priceOnce = Double.toString(Double.parseDouble(premium)*12);
        }
        else if ("2".equals(frequency)) {
            priceOnce = Double.toString(Double.parseDouble(premium)*6);
        }
        else if ("4".equals(frequency)) {
            priceOnce = Double.toString(Double.parseDouble(premium)*3);
        }
        else if ("12".equals(frequency)) {
            priceOnce = premium;
        }

        if (priceOnce!=null)
            return Utils.strToCurrency(context, priceOnce, currency);
        else
            return "";
    }

    /**
     * Starts from this risk's premium and adds the premium of each required risk that the policy
     * holds and that is inactive. It then scales the total by the same frequency factors as
     * getPriceOnceText; for example, 100 plus one inactive required risk of 50 with frequency "4"
     * gives 1800.0. Here an unknown frequency yields an empty string. A linked risk's active flag
     * is unboxed, so it must be non-null.
     */
    public String getPriceOnceSumText(Context context, GwtXmlParPolicy policy, String currency)
    {
        String frequency = policy.getFrequency();
        double premium = Double.parseDouble(this.premium);
        double sum;
        if (requiredRisks!=null) {
            for (String riskId : requiredRisks) {
                GwtXmlParInsuranceRisk linkedRisk = policy.getRiskById(riskId);
                if (linkedRisk!=null&&!linkedRisk.getActive()) {
                    sum = Double.parseDouble(linkedRisk.premium);
                    premium += sum;
                }
            }
        }

        String priceOnce = null;
        if ("0".equals(frequency) || "1".equals(frequency)) {
            priceOnce = Double.toString(premium*12);
        }
        else if ("2".equals(frequency)) {
            priceOnce = Double.toString(premium*6);
        }
        else if ("4".equals(frequency)) {
            priceOnce = Double.toString(premium*3);
        }
        else if ("12".equals(frequency)) {
            priceOnce = Double.toString(premium);
        }

        if (priceOnce!=null)
            return Utils.strToCurrency(context, priceOnce, currency);
        else
            return "";
    }

    /**
     * Turns the T separator into a space, parses the value as yyyy-MM-dd HH:mm:ss, and reformats
     * it as dd.MM.yyyy. A null or unparseable value gives an empty string.
     */
    public String getEndText() {
        if (end!=null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date d = null;
            String dateStr = end.replace("T", " ");
            try {
                d = format.parse(dateStr);
                if (d != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    SimpleDateFormat yearFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    return yearFormat.format(d);
                }
            } catch (ParseException e) {
            }
        }

        return "";
    }

    /**
     * Finds the entry whose RIZIKO column equals this risk's id, not the entry with that id, and
     * returns its KOD. It returns null when there is no list or no match.
     */
    public String getCode(GwtXmlCodelistEntries codelistEntries)
    {
        if (codelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryByStringValue("RIZIKO", id);
            if (entry!=null)
                return entry.getStringValue("KOD");
        }
        return null;
    }

    /**
     * Same RIZIKO match, returning POPIS_LOK, or null when nothing matches.
     */
    public String getLongDescription(GwtXmlCodelistEntries codelistEntries)
    {
        if (codelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryByStringValue("RIZIKO", id);
            if (entry!=null)
                return entry.getStringValue("POPIS_LOK");
        }
        return null;
    }

    /**
     * Same RIZIKO match, returning NAZEV_LOK; unlike the sibling getters it returns an empty
     * string rather than null when nothing is found.
     */
    public String getTitle(GwtXmlCodelistEntries codelistEntries)
    {
        if (codelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryByStringValue("RIZIKO", id);
            if (entry!=null)
                return entry.getStringValue("NAZEV_LOK");
            else
                return "";
        }
        return "";
    }

    /**
     * Same RIZIKO match, returning PORADI as an Integer, or null when nothing matches.
     */
    public Integer getOrder(GwtXmlCodelistEntries codelistEntries)
    {
        if (codelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryByStringValue("RIZIKO", id);
            if (entry!=null)
                return entry.getIntValue("PORADI");
        }
        return null;
    }

    /**
     * Same RIZIKO match, returning the IKONA value, or null when nothing matches.
     */
    public String getIcon(GwtXmlCodelistEntries codelistEntries) {
        if (codelistEntries!=null) {
            GwtXmlCodelistEntry entry = codelistEntries.getEntryByStringValue("RIZIKO", id);
            if (entry!=null)
                return entry.getStringValue("IKONA");
        }
        return null;
    }

    /**
     * Formats the stored sum only when it is present; null gives an empty string.
     */
    public String getSumInsuredText(Context context, String currency)
    {
        if (sumInsured!=null)
            return Utils.strToCurrency(context, sumInsured, currency);
        return "";
    }

    public String getPremium() {
        return premium;
    }

    public List<String> getPossibleLimits() {
        return possibleLimits;
    }

    /**
     * Sorts the stored list in place, so the field itself is reordered, by the number formed from
     * each code's digits alone. For example, "V10" and "V2" compare as 10 and 2, putting V2 first.
     * Codes without digits count as 0, and codes with equal numbers keep their order because
     * Collections.sort is stable. More digits than an int holds make parseInt throw, and
     * possibleVariants must be non-null.
     */
    public List<String> getPossibleVariants() {
        Collections.sort(possibleVariants, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String s1 = "";
                String s2 = "";
                for (int i=0; i<o1.length(); i++) {
                    char c = o1.charAt(i);
                    if (c>='0' && c<='9')
                        s1 += c;
                }
                for (int i=0; i<o2.length(); i++) {
                    char c = o2.charAt(i);
                    if (c>='0' && c<='9')
                        s2 += c;
                }

                int n1 = 0;
                int n2 = 0;
                if (s1.length()>0)
                    n1 = Integer.parseInt(s1);
                if (s2.length()>0)
                    n2 = Integer.parseInt(s2);

                return Integer.compare(n1, n2);
            }
        });

        return possibleVariants;
    }

    /**
     * Joins with ", " the SCL descriptions of required risks that exist on the policy and are
     * inactive; risks that have no entry in codelistEntries are skipped. policy and
     * codelistEntries must be non-null whenever requiredRisks is set.
     */
    public String getRequiredRisksText(GwtXmlCodelistEntries codelistEntries, GwtXmlParPolicy policy)
    {
        String s = "";
        if (requiredRisks!=null) {
            for (String riskId : requiredRisks) {
                GwtXmlParInsuranceRisk linkedRisk = policy.getRiskById(riskId);
                if (linkedRisk!=null&&!linkedRisk.getActive()) {
                    GwtXmlCodelistEntry entry = codelistEntries.getEntryById(riskId);
                    if (entry!=null) {
                        if (s.length()>0)
                            s += ", ";
                        s += entry.getSclDescription();
                    }
                }
            }
        }

        return s;
    }

    public List<String> getRequiredRisks() {
        return requiredRisks;
    }

    public void setId(String id) {
        this.id = id;
    }

}
