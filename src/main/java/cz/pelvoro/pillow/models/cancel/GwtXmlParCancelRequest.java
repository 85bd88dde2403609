/*
 * Holds the fields of a cancellation request. Only the acceptance flag, the type and the effect
 * date have setters, and the effect date is kept as a formatted string rather than as a Date.
 */
package cz.pelvoro.pillow.models.cancel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParCancelRequest {
    Integer objId;
    String id;
    String state;
    String effectDate;
    Boolean shouldBeAcceptedByClient;
    String created;
    String realized;
    String type;

    public void setShouldBeAcceptedByClient(Boolean flag) {
        this.shouldBeAcceptedByClient = flag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEffectDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Only the calendar day is formatted, and a fixed midnight time is appended, so a Date at
        // 14:30 yields that day's yyyy-MM-dd followed by T00:00:00.
        effectDate = sdf.format(date) + "T00:00:00";
    }

    public Integer getObjId() {
        return objId;
    }

    public String getEffectDate() {
        return effectDate;
    }

    public String getType() {
        return type;
    }
}
