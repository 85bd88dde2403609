/*
 * Describes one pillow entry of a cached policy, with its objects, and turns its coded values into
 * display text using a GwtXmlCodelistEntries table that the caller passes in. The id is matched
 * against the KOD column for description, order, icon and title. Variant, limit and deductible are
 * looked up with getEntryById, and their POPIS, LIMIT or SPOL values are formatted. Amounts go
 * through Utils.strToCurrency with the caller's currency. Premiums are kept as text and are
 * formatted or parsed only when asked for.
 */
package cz.pelvoro.pillow.models.policycachelist;

import android.content.Context;

import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Utils;

import java.util.List;

public class GwtXmlParPolicyPillow {
    Boolean active;
    String id;
    List<GwtXmlParPolicyObject> objects;
    String variant;
    /**
     * variant, limit and deductible hold ids that the PM1 methods pass to getEntryById, while id
     * is matched against the KOD column instead.
     */
    String limit;
    String deductible;
    /**
     * termPremium stays text: getTermPremiumText hands it straight to Utils.strToCurrency, and
     * getTermPremiumValue parses it as a double.
     */
    String termPremium;
    String monthPremium;
    Boolean pillowAllowed;
    List<String> possibleVariants;
    List<String> possibleDeductibles;

    public Boolean getPillowAllowed() {
        return pillowAllowed;
    }

    /**
     * Finds the entry whose KOD column equals id and returns its POPIS_LOK value. getOrder,
     * getIcon and getTitle use the same lookup with other columns, and all four return null when
     * the codelist is null or no entry matches.
     */
    public String getDescription(GwtXmlCodelistEntries codelistEntries){
        if(codelistEntries != null) {
            GwtXmlCodelistEntry codelistEntry = codelistEntries.getEntryByStringValue("KOD", id);
            if(codelistEntry != null){
                return codelistEntry.getStringValue("POPIS_LOK");
            }
        }
        return null;
    }

    public String getId(){
        return id;
    }

    public Boolean getActive(){
        return active;
    }

    public List<GwtXmlParPolicyObject> getObjects(){
        return objects;
    }

    /**
     * Unlike the KOD-based lookups, the PM1 methods return an empty string, not null, when the
     * codelist, the stored id or the matching entry is missing.
     */
    public String getPM1VariantText(GwtXmlCodelistEntries codelistEntries){
        if(codelistEntries != null) {
            if(variant != null && codelistEntries.getEntryById(variant) != null) {
                return codelistEntries.getEntryById(variant).getStringValue("POPIS");
            }
        }
        return "";
    }

    public String getLimit() {
        return limit;
    }

    public String getPM1LimitText(Context context, GwtXmlCodelistEntries codelistEntries, String AllowedCurrency){
        if(codelistEntries != null) {
            if(limit != null && codelistEntries.getEntryById(limit) != null) {
                Long limitValue = codelistEntries.getEntryById(limit).getBigDecimalValue("LIMIT");
                return Utils.strToCurrency(context, Long.toString(limitValue), AllowedCurrency);
            }
        }
        return "";
    }

    public String getPM1LimitEurText(Context context, GwtXmlCodelistEntries codelistEntries, String AllowedCurrency){
        if(codelistEntries != null) {
            if(limit != null && codelistEntries.getEntryById(limit) != null) {
                Long limitValue = codelistEntries.getEntryById(limit).getBigDecimalValue("LIMIT");
                Long limitEurValue = null;

                // EUR passes through unchanged, and CZK is divided by 25 with long division, so
                // 100000 becomes 4000 and 99 becomes 3. Any other currency leaves the value null,
                // and the method returns an empty string.
                if("EUR".equals(AllowedCurrency)){
                    limitEurValue = limitValue;
                } else if("CZK".equals(AllowedCurrency)){
                    limitEurValue = limitValue / 25;
                }

                if(limitEurValue != null) {
                    return Utils.strToCurrency(context, Long.toString(limitEurValue), "EUR");
                }
            }
        }
        return "";
    }

    public String getPM1DeductibleText(Context context, GwtXmlCodelistEntries codelistEntries, String AllowedCurrency){
        if(codelistEntries != null) {
            if(deductible != null && codelistEntries.getEntryById(deductible) != null) {
                Long deductibleValue = codelistEntries.getEntryById(deductible).getBigDecimalValue("SPOL");
                return Utils.strToCurrency(context, Long.toString(deductibleValue), AllowedCurrency);
            }
        }
        return "";
    }

    public String getTermPremiumText(Context context, String allowedCurrency){
        if(termPremium != null) {
            return Utils.strToCurrency(context, termPremium, allowedCurrency);
        } else {
            return "";
        }
    }

    /**
     * Text that Double.parseDouble rejects with NumberFormatException yields 0 instead of an
     * error.
     */
    public double getTermPremiumValue(){
        try{
            return Double.parseDouble(termPremium);
        }catch (NumberFormatException nfe){
            return 0;
        }

    }

    public String getVariant(){
        return variant;
    }

    public Integer getOrder(GwtXmlCodelistEntries codelistEntries){
        if(codelistEntries != null) {
            GwtXmlCodelistEntry codelistEntry = codelistEntries.getEntryByStringValue("KOD", id);
            if(codelistEntry != null){
                return codelistEntry.getIntValue("PORADI");
            }
        }
        return null;
    }

    public String getIcon(GwtXmlCodelistEntries codelistEntries){
        if(codelistEntries != null) {
            GwtXmlCodelistEntry codelistEntry = codelistEntries.getEntryByStringValue("KOD", id);
            if(codelistEntry != null){
                return codelistEntry.getStringValue("IKONA");
            }
        }
        return null;
    }

    public String getTitle(GwtXmlCodelistEntries codelistEntries){
        if(codelistEntries != null) {
            GwtXmlCodelistEntry codelistEntry = codelistEntries.getEntryByStringValue("KOD", id);
            if(codelistEntry != null){
                return codelistEntry.getStringValue("NAZEV_LOK");
            }
        }
        return null;
    }
}
