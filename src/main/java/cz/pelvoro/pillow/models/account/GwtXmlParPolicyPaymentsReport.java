/*
 * Holds one month's payment status and reads year and month from fixed positions of monthYear.
 * Characters 0–3 are the year and 5–6 are the 1-based month, so a shorter string throws.
 */
package cz.pelvoro.pillow.models.account;

public class GwtXmlParPolicyPaymentsReport {
    String monthYear;
    String paymentStatus;

    public int getYear() {
        return Integer.parseInt(monthYear.substring(0, 4));
    }

    public int getMonth() {
        return Integer.parseInt(monthYear.substring(5, 7));
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }
}
