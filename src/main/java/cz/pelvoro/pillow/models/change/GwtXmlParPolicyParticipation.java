/*
 * Holds one participation entry: its id, the value currently chosen and the values that may be
 * chosen. It renders the current value as text for display.
 */
package cz.pelvoro.pillow.models.change;

import android.content.Context;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.Utils;

import java.util.List;

public class GwtXmlParPolicyParticipation {

    Integer id;
    GwtXmlParPolicyParticipationValue currentParticipationValue;
    List<GwtXmlParPolicyParticipationValue> possibleParticipationValueList;

    public GwtXmlParPolicyParticipation() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public GwtXmlParPolicyParticipationValue getCurrentParticipationValue() {
        return this.currentParticipationValue;
    }

    public List<GwtXmlParPolicyParticipationValue> getPossibleParticipationValueList() {
        return this.possibleParticipationValueList;
    }

    /**
     * Called for the benefit table, a current value of "0", or no current value at all, shows the
     * without-participation label. In every other case the current value is formatted with the
     * given currency through Utils.strToCurrency, and "0" is formatted when no value is set.
     */
    public String getText(Context context, String currency, boolean fromBenefit) {
        if (this.currentParticipationValue != null) {
            if ("0".equals(this.currentParticipationValue.getValue()) && fromBenefit) {
                return context.getString(R.string.without_participation);
            } else {
                return Utils.strToCurrency(context, this.currentParticipationValue.getValue(), currency, false);
            }
        } else {
            if (fromBenefit) {
                return context.getString(R.string.without_participation);
            } else {
                return Utils.strToCurrency(context, "0", currency, false);
            }
        }
    }
}
