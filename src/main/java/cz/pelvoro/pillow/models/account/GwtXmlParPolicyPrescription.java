/*
 * Holds one policy prescription entry as raw strings and turns them into display text and numbers.
 * Timestamps with a T separator become d.M.yyyy dates or period labels, amount and due strings
 * become doubles or currency text via Utils.strToCurrency, and premiumType picks a string
 * resource. The date methods return an empty string when their source field is missing or
 * unparsable; isBeginBeforeToday returns null instead, so callers never see a ParseException. The
 * sign of getAmountValue depends on type, which setType can change after the other fields are
 * filled.
 */
package cz.pelvoro.pillow.models.account;

import android.content.Context;
import android.text.TextUtils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParPolicyPrescription {

    Integer objId;
    Integer policyObjId;
    String policyId;
    String policyState;
    String prescriptionFrom;
    String prescriptionTo;
    String dueDate;
    String due;
    String amount;
    Boolean enforcement;
    String type;

    String premiumType;

    public String getDueDateText() {
        if(dueDate != null) {
            // Swapping the T for a space lets the space-separated pattern parse it, so
            // "2024-05-10T08:00:00" gives "10.5.2024".
            String from = dueDate.replace("T", " ");
            try {
                Date dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(from);
                return new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(dateFrom);
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getPrescriptionFromText() {
        if (prescriptionFrom != null) {
           try {
                // Unlike the other date methods, this pattern matches the T as a quoted literal
                // and accepts a one-digit hour.
                Date dateFrom = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss", Locale.getDefault()).parse(prescriptionFrom);
               return new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(dateFrom);
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getPolicyId() {
        return policyId;
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDue() {
        return due;
    }

    /**
     * A missing or non-numeric due gives 0, so the list totals never fail on bad text.
     */
    public Double getDueValue() {
        Double d = 0d;
        if (due != null) {
            try {
                 d = Double.parseDouble(due);
            }
            catch(NumberFormatException nfe) {
                return d;
            }
        }
        return d;
    }

    public String getDueText(Context context, String currencyCode) {
        return Utils.strToCurrency(context, due, currencyCode);
    }

    public String getDueBracketText(Context context, String currencyCode) {
        // This local due shadows the field, which is read through this.due; the result reads as an
        // opening bracket, the from text, a space, the currency text and a closing bracket.
        String due = Utils.strToCurrency(context, this.due, currencyCode);
        return "(" + context.getString(R.string.from) + " " + due + ")";
    }

    public String getAmount() {
        return amount;
    }

    public Double getAmountValue() {
        if (TextUtils.isEmpty(amount)) {
            return 0d;
        }

        double d = 0d;
        try {
            d = Double.parseDouble(amount);
            // Entries of type DUE are negated, so "40" gives -40.0 and the list total counts them
            // against the other amounts.
            if (type.equals("DUE")) {
                d = d * (-1);
            }
        }
        catch(NumberFormatException nfe) {
            return d;
        }
        return d;
    }

    public String getAmountText(Context context, String currencyCode) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        else {
            return Utils.strToCurrency(context, amount, currencyCode);
        }
    }

    /**
     * Builds a period label: a month name with year, a bare year, or an explicit from-to range.
     */
    public String getPrescriptionFromToText(Context context) {
        if(prescriptionFrom != null && prescriptionTo != null) {
            String from = prescriptionFrom.replace("T", " ");
            String to = prescriptionTo.replace("T", " ");
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date dateFrom = format.parse(from);
                Date dateTo = format.parse(to);

                Calendar calFrom = Calendar.getInstance();
                calFrom.setTime(dateFrom);
                Calendar calTo = Calendar.getInstance();
                calTo.setTime(dateTo);
                // The end is shown one day before prescriptionTo, so the stored end acts as an
                // exclusive bound.
                calTo.add(Calendar.DATE, -1);

                long timeDiff = calTo.getTimeInMillis() - calFrom.getTimeInMillis();
                // Integer division truncates, so a gap just short of a whole day counts as one day
                // less.
                int daysDiff = (int) (timeDiff / (1000 * 60 * 60 * 24));
                // The month label needs both dates, after the end shift, on day 1 and 26 to 34
                // days apart. From 2024-03-01 to 2024-04-02, the end shifts to 2024-04-01, a
                // 31-day gap, so months[2] is followed by " 2024".
                if ((calFrom.get(Calendar.DAY_OF_MONTH) == 1) && (calTo.get(Calendar.DAY_OF_MONTH) == 1) && (daysDiff > 25) && (daysDiff < 35)) {
                    int month = calFrom.get(Calendar.MONTH);
                    int year = calFrom.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, matching the index order of the months array.
                    String monthString = context.getResources().getStringArray(R.array.months)[month];
                    return monthString + " " + year;
                } else if ((calFrom.get(Calendar.MONTH) == Calendar.JANUARY) && (calFrom.get(Calendar.DAY_OF_MONTH) == 1) && (calTo.get(Calendar.MONTH) == Calendar.JANUARY) && (calTo.get(Calendar.DAY_OF_MONTH) == 1) && calTo.get(Calendar.YEAR) - calFrom.get(Calendar.YEAR) == 1) {
                    int year = calFrom.get(Calendar.YEAR);
                    return Integer.toString(year);
                } else {
                    // Fallback range, so from 2024-03-15 to 2024-04-15 gives "15.3.2024 -
                    // 14.4.2024".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
                    String fromFormatted = dateFormat.format(calFrom.getTime());
                    String toFormatted = dateFormat.format(calTo.getTime());
                    return fromFormatted + " - " + toFormatted;
                }
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getPrescriptionToText() {
        if (prescriptionTo != null) {
            String to = prescriptionTo.replace("T", " ");
            try {
                Date dateTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(to);
                Calendar calTo = Calendar.getInstance();
                calTo.setTime(dateTo);
                // This is the same one-day shift as in the range label, but with padded digits, so
                // "2024-04-01T00:00:00" gives "31.03.2024".
                calTo.add(Calendar.DATE, -1);

                return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calTo.getTime());
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getPolicyState() {return policyState;}

    /**
     * Compares the start with the current instant, not the start of today. A null result means the
     * start is missing or unparsable, so callers must handle three states.
     */
    public Boolean isBeginBeforeToday() {
        if (prescriptionFrom != null) {
            String dateFromFormatted = prescriptionFrom.replace("T", " ");
            try {
                Date dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateFromFormatted);
                return dateFrom.before(new Date());
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public Boolean getEnforcement() {
        return enforcement;
    }

    public String getPremiumType() { return premiumType; }

    /**
     * Forces the agency fee label and makes the list's non-zero filters keep this entry whatever
     * its values are.
     */
    public void setPremiumTypeEnforcement() {premiumType = "PREMIUM_ENFORCEMENT";}

    public String getPremiumTypeText(Context context) {
        if(premiumType != null) {
            switch (premiumType) {
                // Although default comes first, it only matches values not listed below, and those
                // show nothing.
                default:
                    return "";
                case "PREMIUM":
                    return context.getString(R.string.premium_2);
                case "PREMIUM_KM":
                    return context.getString(R.string.billing_km);
                case "PREMIUM_ENFORCEMENT":
                    return context.getString(R.string.agency_fee);
            }
        } else {
            return "";
        }
    }
}
