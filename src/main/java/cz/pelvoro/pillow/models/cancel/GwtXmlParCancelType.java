/*
 * Describes one cancellation type, with its effect-date settings and info entries. Dates arrive as
 * strings; the getters ending in Date parse them with the yyyy-MM-dd pattern on every call and
 * return null when the text cannot be parsed, so callers must handle null.
 */
package cz.pelvoro.pillow.models.cancel;

import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GwtXmlParCancelType {
    String id;
    String name;
    Boolean canClientAccept;
    Boolean cancelEffectDateCanBeModified;
    String presetCancelEffectDate;
    List<GwtXmlParCancelTypeInfo> info;
    Boolean selected;
    String cancelEffectDateBegins;
    String cancelEffectDateEnds;
    GwtXmlCodelistEntries codeListEntries;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public Boolean getCanClientAccept() {
        return canClientAccept;
    }

    /**
     * Scans info linearly for an entry whose key equals type, and a null info list gives false.
     * type must not be null, because equals is called on it.
     */
    public boolean getInfoContains(String type) {
        if (info != null) {
            for (GwtXmlParCancelTypeInfo i : info) {
                if (type.equals(i.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean getCancelEffectDateCanBeModified() {
        return cancelEffectDateCanBeModified;
    }

    public String getPresetCancelEffectDate() {
        return presetCancelEffectDate;
    }

    /**
     * SimpleDateFormat.parse reads only a leading match, so a value followed by a T and a time
     * still yields that day at midnight.
     */
    public Date getPresetCancelEffectDateDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return sdf.parse(presetCancelEffectDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Uses the same parsing as getPresetCancelEffectDateDate on cancelEffectDateBegins;
     * getCancelEffectEndsDate does the same with cancelEffectDateEnds.
     */
    public Date getCancelEffectBeginsDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return sdf.parse(cancelEffectDateBegins);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date getCancelEffectEndsDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return sdf.parse(cancelEffectDateEnds);
        } catch (ParseException e) {
            return null;
        }
    }
}
