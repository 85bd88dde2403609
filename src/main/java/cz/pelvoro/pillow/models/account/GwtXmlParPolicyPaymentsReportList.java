/*
 * Holds monthly payment reports and answers queries by year and month. Each query scans the whole
 * list, and an empty list gives null years and "" statuses.
 */
package cz.pelvoro.pillow.models.account;

import java.util.List;

public class GwtXmlParPolicyPaymentsReportList {

    List<GwtXmlParPolicyPaymentsReport> items;

    public List<GwtXmlParPolicyPaymentsReport> getItems() {
        return items;
    }

    /**
     * Uses 9999 as the starting minimum, so an empty list returns null. A real year of 9999 also
     * comes back as null.
     */
    public Integer getMinYear() {
        int result = 9999;
        for (GwtXmlParPolicyPaymentsReport item : items) {
            int year = item.getYear();
            if (year < result) {
                result = year;
            }
        }
        return result != 9999 ? result : null;
    }

    /**
     * Uses 0 as the starting maximum, so an empty list returns null.
     */
    public Integer getMaxYear() {
        int result = 0;
        for (GwtXmlParPolicyPaymentsReport item : items) {
            int year = item.getYear();
            if (year > result) {
                result = year;
            }
        }
        return result != 0 ? result : null;
    }

    /**
     * Returns the status of the first matching report, or "" when no report matches.
     */
    public String getPaymentStatus(int year, int month) {
        // month is expected in range 1-12
        for (GwtXmlParPolicyPaymentsReport item : items) {
            if (item.getYear() == year && item.getMonth() == month) {
                return item.getPaymentStatus();
            }
        }
        return "";
    }

    /**
     * Index i holds month i + 1, so index 0 is January. Months without a report stay "".
     */
    public String[] getYearPaymentStatuses(int year) {
        String[] statuses = new String[12];
        for (int i = 0; i < 12; i++) {
            int month = i + 1;
            statuses[i] = getPaymentStatus(year, month);
        }
        return statuses;

    }
}
