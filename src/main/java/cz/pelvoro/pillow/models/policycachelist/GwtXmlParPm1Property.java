/*
 * Wraps the insured-property data of a policy and turns it into display text. Addresses are
 * assembled from street, land registry number, house number, letter, zip code, city and flat
 * description. Coded fields are resolved against a caller-supplied codelist, reading the entry's
 * POPIS value, or the age band whose range holds the building's age. Insured sums stored as
 * strings are formatted with Utils.strToCurrency, or shown as the not-insured text when they are
 * zero.
 */
package cz.pelvoro.pillow.models.policycachelist;

import android.content.Context;
import android.text.TextUtils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Utils;

public class GwtXmlParPm1Property {

    String constructionMaterial;
    Integer floor;
    String houseType;
    String houseNumber;
    String houseNumberLetter;
    String insured;
    String sumInsuredForAccessoryBuildings;
    String sumInsuredForBuilding;
    String sumInsuredForConstructionParts;
    String sumInsuredForHousehold;
    String security;
    Integer area;
    Integer ageOfBuilding;
    Boolean basement;
    String methodOfUse;
    String typeOfOwnership;
    String typeOfProperty;
    String landRegistryNumber;
    String street;
    String city;
    String zipCode;
    String flatDescription;

    /**
     * Builds up to three lines: street address, then zip code and city, then the flat description.
     * Empty parts are left out along with their line break.
     */
    public String getThreeLineAddress(Context context) {
        String address = "";
        String location = "";
        String description = "";
        String streetPrefix = TextUtils.isEmpty(street) ? "" : this.street + " ";

        // With both numbers present the result is like "Main 12/5B", street then registry number,
        // slash, house number and letter. With one number only, that number follows the street,
        // and the letter is appended only to a house number.
        if (!TextUtils.isEmpty(landRegistryNumber) && !TextUtils.isEmpty(houseNumber)) {
            address = streetPrefix + this.landRegistryNumber + "/" + this.houseNumber;
            if (!TextUtils.isEmpty(houseNumberLetter))
                address += houseNumberLetter;
        } else
        if (!TextUtils.isEmpty(landRegistryNumber) && TextUtils.isEmpty(houseNumber)) {
            address = streetPrefix + this.landRegistryNumber;
        } else
        if (!TextUtils.isEmpty(houseNumber) && TextUtils.isEmpty(landRegistryNumber)) {
            address = streetPrefix + this.houseNumber;
            if (!TextUtils.isEmpty(houseNumberLetter))
                address += houseNumberLetter;
        } else {
            // With neither number the street stands alone and may be null, which the check below
            // turns into an empty string.
            address = this.street;
        }

        // Zip and city are joined by a space when both are present; otherwise the one present is
        // used, or the location stays empty.
        if (!TextUtils.isEmpty(zipCode) && !TextUtils.isEmpty(city)) {
            location = this.zipCode + " " + this.city;
        } else
            if (!TextUtils.isEmpty(zipCode) && TextUtils.isEmpty(city)) {
                location = this.zipCode;
            } else
                if (!TextUtils.isEmpty(city) && TextUtils.isEmpty(zipCode)) {
                    location = city;
                }

        if (!TextUtils.isEmpty(flatDescription))
            description = context.getString(R.string.description) + ": " + this.flatDescription;

        String result = "";
        // Normalizes a null street-only address to empty so the appends below don't start from
        // null.
        if (TextUtils.isEmpty(address)) address = "";
        // A line break is added only when something precedes, so a missing address line doesn't
        // leave a leading newline.
        if (!TextUtils.isEmpty(location)) {
            if (!TextUtils.isEmpty(address))
                address += "\n";
            address += location;
        }
        if (!TextUtils.isEmpty(description)) {
            if (!TextUtils.isEmpty(address))
                address += "\n";
            address += description;
        }
        result = address;
        return result;
    }

    /**
     * Street, or city when the street is empty, followed by a space and the house number; no
     * registry number or letter is used.
     */
    public String getOneLineAddress() {
        String result;
        if (!TextUtils.isEmpty(street)) {
            result = street + " " + houseNumber;
        } else {
            result = city + " " + houseNumber;
        }
        return result;
    }

    /**
     * Looks up typeOfProperty by id in the given codelist; returns null when the codelist, the
     * field or the entry is missing.
     */
    public String getTypeText(GwtXmlCodelistEntries codelist) {
        String result = null;
        if(codelist != null && typeOfProperty != null) {
            GwtXmlCodelistEntry entry = codelist.getEntryById(typeOfProperty);
            if(entry != null) {
                result = entry.getStringValue("POPIS");
            }
        }
        return result;
    }

    public String getOwnershipText(GwtXmlCodelistEntries codelist) {
        String result = null;
        if(codelist != null && typeOfOwnership != null) {
            GwtXmlCodelistEntry entry = codelist.getEntryById(typeOfOwnership);
            if(entry != null) {
                result = entry.getStringValue("POPIS");
            }
        }
        return result;
    }

    public String getUseText(GwtXmlCodelistEntries codelist) {
        String result = null;
        if(codelist != null && methodOfUse != null) {
            GwtXmlCodelistEntry entry = codelist.getEntryById(methodOfUse);
            if(entry != null) {
                result = entry.getStringValue("POPIS");
            }
        }
        return result;
    }

    /**
     * Turns the comma-separated POPIS text into one capitalized item per line. For example, "bars,
     * alarm" gives "Bars\nAlarm".
     */
    public String getSecurityText(GwtXmlCodelistEntries codelist) {
        String result = null;
        if(codelist != null && security != null) {
            GwtXmlCodelistEntry entry = codelist.getEntryById(security);
            if(entry != null) {
                String[] items = entry.getStringValue("POPIS").split(",");
                result = "";
                for (int i = 0; i < items.length; i++) {
                    // Strips leading spaces one at a time. Items that end up empty, such as those
                    // between two commas, are skipped.
                    while (items[i].startsWith(" ")) {
                        items[i] = items[i].substring(1);
                    }

                    if (items[i].length() > 0) {
                        items[i] = items[i].substring(0, 1).toUpperCase() + items[i].substring(1);
                        // The newline goes only between items, never before the first kept one.
                        if (result.length() > 0) result += "\n";
                        result += items[i];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null with no household sum. Only the exact string "0" maps to the not-insured text;
     * any other value goes to currency formatting unchanged.
     */
    public String getHouseholdText(Context context, String currency) {
        String result = null;
        if (this.sumInsuredForHousehold == null)
            return result;

        if (this.sumInsuredForHousehold.equals("0")) {
            result = context.getString(R.string.not_insured);
        }
        else
            result = Utils.strToCurrency(context, this.sumInsuredForHousehold, currency);
        return result;
    }

    /**
     * Adds the building and construction-parts sums, treating a missing one as 0. For example,
     * "100000" and "20000" give 120000.0, passed on as "120000.0". A total of 0 or less gives the
     * not-insured text. Null is returned when both sums are missing or either fails to parse.
     */
    public String getBuildingText(Context context, String currency) {
        String result = null;
        if ((this.sumInsuredForBuilding == null) && (this.sumInsuredForConstructionParts == null))
            return result;

        try {
            double building = 0;
            double construction = 0;

            if (this.sumInsuredForBuilding != null)
                building = Double.parseDouble(this.sumInsuredForBuilding);

            if (this.sumInsuredForConstructionParts != null)
                construction = Double.parseDouble(this.sumInsuredForConstructionParts);

            double cost = building + construction;
            if (cost > 0) {
                result = Utils.strToCurrency(context, Double.toString(cost), currency);
            }
            else {
                result = context.getString(R.string.not_insured);
            }
        } catch (NumberFormatException e) {
            // unparsable amount, no text
        }
        return result;
    }

    /**
     * Same rule as the household text: null when unset, the not-insured text for exactly "0",
     * otherwise formatted currency.
     */
    public String getAccessoryText(Context context, String currency) {
        String result = null;
        if (this.sumInsuredForAccessoryBuildings == null)
            return result;

        if (this.sumInsuredForAccessoryBuildings.equals("0")) {
            result = context.getString(R.string.not_insured);
        }
        else
            result = Utils.strToCurrency(context, this.sumInsuredForAccessoryBuildings, currency);
        return result;
    }

    public String getMaterialText(GwtXmlCodelistEntries codelist) {
        String result = null;
        if(codelist != null && constructionMaterial != null) {
            GwtXmlCodelistEntry entry = codelist.getEntryById(constructionMaterial);
            if(entry != null) {
                result = entry.getStringValue("POPIS");
            }
        }
        return result;
    }

    /**
     * Scans the codelist for the first entry whose STARI_OD is at most the age and whose STARI_DO
     * is greater. The range includes its lower bound and excludes its upper one, so age 10 matches
     * 5 to 15 but not 0 to 10.
     */
    public String getAgeText(GwtXmlCodelistEntries codelist) {
        String result = null;
        if(codelist != null && ageOfBuilding != null) {
            for (GwtXmlCodelistEntry entry : codelist.getEntry()) {
                if (entry.getIntValue("STARI_OD") <= ageOfBuilding.intValue() &&
                    entry.getIntValue("STARI_DO") >  ageOfBuilding.intValue()) {
                    result = entry.getStringValue("POPIS");
                    break;
                }
            }
        }
        return result;
    }

    public String getHouseTypeText(GwtXmlCodelistEntries codelist) {
        String result = null;
        if(codelist != null && houseType != null) {
            GwtXmlCodelistEntry entry = codelist.getEntryById(houseType);
            if(entry != null) {
                result = entry.getStringValue("POPIS");
            }
        }
        return result;
    }

    /**
     * Null when the basement flag is unknown; otherwise the yes or no string resource.
     */
    public String getBasement(Context context) {
        String result = null;
        if(basement != null) {
            result = basement ? context.getString(R.string.yes_cz) : context.getString(R.string.no_cz);
        }
        return result;
    }

    public Integer getFloor() {
        return floor;
    }

    public String getAreaText(Context context) {
        String result = null;
        if(area != null) {
            // A non-breaking space keeps the number and the unit together on one line, e.g. "85
            // m²".
            result = Integer.toString(area) + "\u00A0" + context.getString(R.string.m_2);
        }
        return result;
    }

    public String getInsured() {
        return insured;
    }
}
