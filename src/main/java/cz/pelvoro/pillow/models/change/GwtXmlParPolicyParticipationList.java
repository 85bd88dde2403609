/*
 * Manages a policy's participations, addressed by id 1 and id 2; id 2 may offer a "0" value
 * meaning no participation. Most queries scan items in list order and stop at the first entry
 * whose id matches, so the order of the list decides which entry answers when both ids are
 * present. getText builds display text from both ids, and the getters read allowed and current
 * values with "0" left out for id 2. setParticipation writes a chosen value back into the current
 * values and can split id 2 into an extra id 1 entry.
 */
package cz.pelvoro.pillow.models.change;

import android.content.Context;

import cz.pelvoro.pillow.R;

import java.util.ArrayList;
import java.util.List;

public class GwtXmlParPolicyParticipationList {

    List<GwtXmlParPolicyParticipation> items;

    public List<GwtXmlParPolicyParticipation> getItems() {
        return this.items;
    }

    // @param fromBenefit Call from benefit table (hide zero participation)
    public String getText(Context context, String currency, boolean fromBenefit) {
        // A missing id leaves its part empty. If an id appears twice, the later entry overwrites
        // the earlier one.
        String p1 = "";
        String p2 = "";
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 1) {
                p1 = par.getText(context, currency, fromBenefit);
            } else if (par.getId() == 2) {
                p2 = par.getText(context, currency, fromBenefit);
            }
        }
        // Both parts empty gives "", and equal parts are shown once. If only one part is set, that
        // part is returned. Two different parts A and B give "A <and> B", using the localized
        // "and" string.
        if (p1.isEmpty() && p2.isEmpty()) {
            return "";
        } else if (p1.equals(p2)) {
            return p1;
        } else if (p1.isEmpty() || !p2.isEmpty()) {
            return p1.isEmpty() ? p2 : p1 + " " + context.getString(R.string.and) + " " + p2;
        } else {
            return p1;
        }
    }

    /**
     * True as soon as any entry has id 2, whatever its values.
     */
    public boolean isPossibleZeroParticipation() {
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 2) {
                return true;
            }
        }
        return false;
    }

    public GwtXmlParPolicyParticipation getParticipation2() {
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 2) {
                return par;
            }
        }
        return null;
    }

    /**
     * Counts choices from the first entry with id 1 or 2. For id 2 the count is one less, which
     * matches getPossible when that list holds exactly one "0". For example, allowed values 0, 500
     * and 1000 give 2.
     */
    public int getPossibleCount() {
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 1) {
                return par.possibleParticipationValueList.size();
            } else if (par.getId() == 2) {
                return par.possibleParticipationValueList.size() - 1;
            }
        }
        return 0;
    }

    /**
     * For id 1 the entry's own list is returned, not a copy, so changing the result changes the
     * entry. For id 2 a new list is built without the "0" values. With neither id, an empty list
     * is returned.
     */
    public List<GwtXmlParPolicyParticipationValue> getPossible() {
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 1) {
                return par.possibleParticipationValueList;
            } else if (par.getId() == 2) {
                List<GwtXmlParPolicyParticipationValue> ret = new ArrayList<>();
                for (GwtXmlParPolicyParticipationValue m : par.possibleParticipationValueList) {
                    if (!"0".equals(m.getValue())) {
                        ret.add(m);
                    }
                }
                return ret;
            }
        }
        return new ArrayList<>();
    }

    /**
     * True only when the first id 2 entry currently holds "0". False when there is no id 2 entry.
     */
    public boolean isZeroParticipation() {
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 2) {
                return "0".equals(par.currentParticipationValue.getValue());
            }
        }
        return false;
    }

    /**
     * The first pass returns the current value of the first id 1 entry, or of an id 2 entry whose
     * value is not "0". An id 2 entry set to "0" is passed over, so the search goes on to later
     * entries.
     */
    public String getParticipationValue() {
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 1) {
                return par.currentParticipationValue.getValue();
            } else if (par.getId() == 2) {
                if (!"0".equals(par.currentParticipationValue.getValue())) {
                    return par.currentParticipationValue.getValue();
                }

            }
        }

        // Fallback when no usable current value was found: the first allowed value of id 1, or the
        // first non-"0" allowed value of id 2, in list order. Returns null when neither exists.
        for (GwtXmlParPolicyParticipation par : items) {
            if (par.getId() == 1) {
                for (GwtXmlParPolicyParticipationValue m : par.possibleParticipationValueList) {
                    return m.getValue();
                }
            } else if (par.getId() == 2) {
                for (GwtXmlParPolicyParticipationValue m : par.possibleParticipationValueList) {
                    if (!"0".equals(m.getValue())) {
                        return m.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * For id 1, and for id 2 without addParticipation2, the value and id of the matching allowed
     * value are copied into the existing current value object. If nothing matches, the current
     * value stays as it was.
     */
    public void setParticipation(boolean addParticipation2, String value) {
        // Iterates over a copy because the id 2 branch may append a new id 1 entry to items. The
        // appended entry is not visited in this pass.
        for (GwtXmlParPolicyParticipation par : new ArrayList<>(items)) {
            if (par.getId() == 1) {
                for (GwtXmlParPolicyParticipationValue val : par.getPossibleParticipationValueList()) {
                    if (value.equals(val.getValue())) {
                        par.currentParticipationValue.setValue(val.getValue());
                        par.currentParticipationValue.setId(val.getId());
                        break;
                    }
                }
            } else if (par.getId() == 2) {
                if (addParticipation2) {
                    GwtXmlParPolicyParticipation par2 = null;
                    // A new id 1 entry is built only when the id 2 entry is the list's sole item.
                    // Otherwise par2 stays null and only the zero value is applied.
                    if (this.items.size() == 1) { // Add participation with id 1 to list
                        par2 = new GwtXmlParPolicyParticipation();
                        par2.setId(1);
                        par2.possibleParticipationValueList = new ArrayList<>();
                        items.add(par2);
                    }
                    // Allowed values are walked in order. Each non-"0" value before the first "0"
                    // is copied into the new entry, and becomes its current value if it equals
                    // value. Reaching "0" sets id 2 to zero and stops the walk, so later values
                    // are not copied. Example: allowed values 500, 1000, 0, 2000 with value 1000
                    // give id 1 the choices 500 and 1000, with 1000 current, and set id 2 to 0.
                    for (GwtXmlParPolicyParticipationValue val : par.getPossibleParticipationValueList()) {
                        if ("0".equals(val.getValue())) {
                            par.currentParticipationValue.setValue(val.getValue());
                            par.currentParticipationValue.setId(val.getId());
                            break;
                        } else if (par2 != null) {
                            GwtXmlParPolicyParticipationValue valPar2 = new GwtXmlParPolicyParticipationValue();
                            valPar2.setValue(val.getValue());
                            valPar2.setId(val.getId());
                            par2.possibleParticipationValueList.add(valPar2);
                            if (value.equals(val.getValue())) {
                                par2.currentParticipationValue = new GwtXmlParPolicyParticipationValue();
                                par2.currentParticipationValue.setValue(val.getValue());
                                par2.currentParticipationValue.setId(val.getId());
                            }
                        }
                    }
                } else {
                    for (GwtXmlParPolicyParticipationValue val : par.getPossibleParticipationValueList()) {
                        if (value.equals(val.getValue())) {
                            par.currentParticipationValue.setValue(val.getValue());
                            par.currentParticipationValue.setId(val.getId());
                            break;
                        }
                    }
                }
            }
        }
    }
}
