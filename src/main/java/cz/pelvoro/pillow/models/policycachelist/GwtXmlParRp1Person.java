/*
 * Holds a person's smoker flag, weight, height, employment type and occupation. Only the smoker
 * flag is turned into display text, through Android string resources.
 */
package cz.pelvoro.pillow.models.policycachelist;

import android.content.Context;

import cz.pelvoro.pillow.R;

public class GwtXmlParRp1Person {
    Boolean smoker;
    Integer weight;
    Integer height;
    String employmentType;
    String occupation;

    public Boolean getSmoker() {
        return smoker;
    }

    /**
     * A null flag yields an empty string rather than either label.
     */
    public String getSmokerText(Context context) {
        if(smoker == null) {
            return "";
        }
        return smoker ? context.getString(R.string.smoker) : context.getString(R.string.non_smoker);
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getHeight() {
        return height;
    }

    public String getEmploymentType() {
        return employmentType;
    }

    public String getOccupation() {
        return occupation;
    }
}
