/*
 * Carries a policy together with the date its change should take effect, and formats that stored
 * date for display.
 */
package cz.pelvoro.pillow.models.change;

import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParPolicyChangeRequest {

    GwtXmlParPolicy policy;
    String changeEffectDate;

    public GwtXmlParPolicyChangeRequest() {
    }

    public void setPolicy(GwtXmlParPolicy policy) {
        this.policy = policy;
    }

    public GwtXmlParPolicy getPolicy() {
        return this.policy;
    }

    /**
     * Formats the stored date as day.month.year without leading zeros, such as d.M.yyyy. Only the
     * leading yyyy-MM-dd part is read, because parse stops there and ignores the rest, so a time
     * after the T does not matter. Null or unparseable input returns null.
     */
    public String getChangeEffectDateText() {
        if (changeEffectDate != null) {
            String str = changeEffectDate.replace("T", " ");
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date date = inputFormat.parse(str);
                if (date != null) {
                    SimpleDateFormat outputFormat = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
                    return outputFormat.format(date);
                }
            } catch (ParseException ignore) {
            }
        }
        return null;
    }

    public String getChangeEffectDate() {
        return changeEffectDate;
    }
}
