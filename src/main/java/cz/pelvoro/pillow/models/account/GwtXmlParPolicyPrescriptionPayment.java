/*
 * Pairs a payment amount string with a plain yyyy-MM-dd date and formats both for display. Unlike
 * a prescription, the date has no time part, and an unparsable amount yields null rather than
 * zero.
 */
package cz.pelvoro.pillow.models.account;

import android.content.Context;

import cz.pelvoro.pillow.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParPolicyPrescriptionPayment {

    String amount;
    String date;

    public GwtXmlParPolicyPrescriptionPayment(String amount, String date) {
        this.amount = amount;
        this.date = date;
    }

    public String getDateText() {
        if(date != null) {
            try {
                // "2024-05-10" gives "10.5.2024", and a missing or unparsable date gives an empty
                // string.
                Date dateFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
                return new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(dateFrom);
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public Double getAmountValue() {
        try {
            return Double.parseDouble(amount);
        }
        catch(NumberFormatException nfe) {
            // Returns null, not zero, so callers must check before unboxing.
            return null;
        }
    }

    public String getDate() {
        return date;
    }

    public String getAmountText(Context context, String currencyCode) {
        return Utils.strToCurrency(context, amount, currencyCode);
    }
}
