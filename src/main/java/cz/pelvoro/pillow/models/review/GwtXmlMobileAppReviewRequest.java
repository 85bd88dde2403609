/*
 * Holds one review request record and turns its creation time, stored as text, into epoch
 * milliseconds.
 */
package cz.pelvoro.pillow.models.review;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GwtXmlMobileAppReviewRequest {

    String created;
    Boolean finished;
    String activity;

    /**
     * Every T is replaced with a space so that a value with a T between date and time matches the
     * pattern. Parsing uses the device's default locale and time zone, and text that fails to
     * parse yields 0.
     */
    public long getCreatedMillis() {
        try {
            String d = created.replace("T", " ");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return sdf.parse(d).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
