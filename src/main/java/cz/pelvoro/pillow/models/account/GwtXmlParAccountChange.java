/*
 * Represents one change on an insurance account: its type, timestamp, amount, prescription amounts
 * and period, detail bank account, context entity and prescription payments. Amount and
 * prescription strings are parsed to Double on each call, and unparsable text becomes null.
 * Currency texts use the detail bank account's currency when that account is present, and the
 * company currency from Prefs otherwise. Dates are parsed from the "yyyy-MM-dd'T'HH:mm:ss" form
 * each time and formatted for display, and parse failures yield "" or null.
 */
package cz.pelvoro.pillow.models.account;

import android.content.Context;
import android.text.TextUtils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GwtXmlParAccountChange {
    String transactionType;
    String time;
    String amount;
    String prescriptionAmount;
    String prescriptionDue;
    String prescriptionFrom;
    String prescriptionTo;
    String transactionHeader;
    String transactionDetail;
    GwtXmlBankAccount transactionDetailBankAcount;
    GwtXmlBt contextEntity;
    Integer objId;
    List<GwtXmlParPolicyPrescriptionPayment> prescriptionPayments;

    public String getAmount() {
        return amount;
    }

    /**
     * The currency comes from the detail bank account when present, and from the company currency
     * otherwise.
     */
    public String getAmountText(Context context) {
        return Utils.strToCurrency(context, amount, transactionDetailBankAcount != null ? transactionDetailBankAcount.getCurrency() : Prefs.getCompanyCurrency(context));
    }

    /**
     * Drops only a single leading minus sign, so "-250" is formatted as "250".
     */
    public String getAmountPositiveText(Context context) {
        String amountPositive = amount.startsWith("-") ? amount.substring(1) : amount;
        return Utils.strToCurrency(context, amountPositive, transactionDetailBankAcount != null ? transactionDetailBankAcount.getCurrency() : Prefs.getCompanyCurrency(context));
    }

    public Double getAmountValue() {
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    public Double getPrescriptionAmountValue() {
        try {
            if (prescriptionAmount != null) {
                return Double.parseDouble(prescriptionAmount);
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /**
     * Returns "(from X)" only when both values parse and the amount, with its sign flipped,
     * differs from the prescription amount. For example, amount "-500" with prescription "1000"
     * gives the text, but prescription "500" gives null.
     */
    public String getPrescriptionFromAmountText(Context context) {
        Double amountValue = getAmountValue();
        Double prescriptionAmountValue = getPrescriptionAmountValue();
        if (amountValue != null && prescriptionAmountValue != null && amountValue * (-1) != prescriptionAmountValue) {
            String currency = transactionDetailBankAcount != null ? transactionDetailBankAcount.getCurrency() : Prefs.getCompanyCurrency(context);
            String prescriptionAmountText = Utils.strToCurrency(context, this.prescriptionAmount, currency);
            return "(" + context.getString(R.string.from) + " " + prescriptionAmountText + ")";
        }
        return null;
    }

    public String getPrescriptionAmountText(Context context) {
        Double prescriptionAmountValue = getPrescriptionAmountValue();
        if (prescriptionAmountValue != null) {
            String currency = transactionDetailBankAcount != null ? transactionDetailBankAcount.getCurrency() : Prefs.getCompanyCurrency(context);
            return Utils.strToCurrency(context, this.prescriptionAmount, currency);

        }
        return null;
    }

    public String getPrescriptionDueText(Context context) {
        Double prescriptionDueValue = getPrescriptionDueValue();
        if (prescriptionDueValue != null) {
            String currency = transactionDetailBankAcount != null ? transactionDetailBankAcount.getCurrency() : Prefs.getCompanyCurrency(context);
            return Utils.strToCurrency(context, this.prescriptionDue, currency);
        }
        return null;
    }

    public Double getPrescriptionDueValue() {
        try {
            if (prescriptionDue != null) {
                return Double.parseDouble(prescriptionDue);
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    public String getTransactionType() {
        return transactionType;
    }

    /**
     * transactionType must be non-null, because a switch on a null String throws. Unknown types
     * give "".
     */
    public String getTransactionTypeText(Context context) {
        switch (transactionType) {
            case "MONEY_FROM_INSURANCE_COMPANY":
                // A positive amount picks the bonus label; zero or negative picks the decrease
                // label.
                return context.getString(getAmountValue() > 0 ? R.string.bonus : R.string.money_decrease);
            case "EXCESS_PREMIUM":
                return context.getString(R.string.untraveled_km);
            case "EXCESS_PREMIUM_ZM":
                return context.getString(R.string.change_overpayment);
            case "EXCESS_PREMIUM_STR":
                return context.getString(R.string.cancel_overpayment);
            case "PREMIUM":
                return context.getString(R.string.premium);
            case "PREMIUM_KM":
                return context.getString(R.string.billing_km);
            case "FROM_ACCOUNT":
                return context.getString(R.string.from_account_2);
            case "FROM_CONTRACT":
                return context.getString(R.string.returned_payment);
            case "ONLINE":
                return context.getString(R.string.online_payment);
            case "TO_ACCOUNT":
                return context.getString(R.string.to_account_2);
            case "OTHER":
                return context.getString(R.string.other_change);
            default:
                return "";
        }
    }

    /**
     * Reformats the timestamp as day.month.year without leading zeros, so day 5 of month 3 shows
     * as "5.3." followed by the year. Returns "" for a null or unparsable time.
     */
    public String getTimeText() {
        String result = "";
        try {
            if (time != null) {
                SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = formatIn.parse(time);
                if (date != null) {
                    SimpleDateFormat formatOut = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
                    result = formatOut.format(date);
                }
            }
        } catch (ParseException ignored) {
        }
        return result;
    }

    /**
     * Returns Calendar's zero-based month, where 0 means January. This differs from the 1–12
     * months of GwtXmlParPolicyPaymentsReport.
     */
    public Integer getMonth() {
        Integer result = null;
        try {
            if (time != null) {
                SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = formatIn.parse(time);
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    result = calendar.get(Calendar.MONTH);
                }
            }
        } catch (ParseException ignored) {
        }
        return result;
    }

    public Integer getYear() {
        Integer result = null;
        try {
            if (time != null) {
                SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = formatIn.parse(time);
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    result = calendar.get(Calendar.YEAR);
                }
            }
        } catch (ParseException ignored) {
        }
        return result;
    }

    /**
     * Builds the stand-alone month name ("LLLL") plus the year for the cs, sk or en app language,
     * then upper-cases the first letter. Any other language leaves the result "".
     */
    public String getMonthAndYear(Context context) {
        String result = "";
        try {
            if (time != null) {
                SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = formatIn.parse(time);
                if (date != null) {
                    SimpleDateFormat formatOut;
                    switch (Prefs.getLanguageAndroid(context)) {
                        case "cs":
                            formatOut = new SimpleDateFormat("LLLL yyyy", new Locale("cs", "CZ"));
                            result = formatOut.format(date);
                            break;
                        case "sk":
                            formatOut = new SimpleDateFormat("LLLL yyyy", new Locale("sk", "SK"));
                            result = formatOut.format(date);
                            break;
                        case "en":
                            formatOut = new SimpleDateFormat("LLLL yyyy", Locale.ENGLISH);
                            result = formatOut.format(date);
                            break;
                    }
                    if (!TextUtils.isEmpty(result))
                        result = result.substring(0, 1).toUpperCase(Locale.getDefault()) + result.substring(1);
                }
            }
        } catch (ParseException ignored) {
        }
        return result;
    }

    /**
     * Treats prescriptionTo as an exclusive end and moves it back one day before comparing. If the
     * start and the adjusted end both fall on day 1 and are 26–34 whole days apart, it shows the
     * start month name and year. If the start is January 1 and the adjusted end is January 1 of
     * the next year, it shows only the start year. Otherwise it shows "d.M.yyyy - d.M.yyyy" with
     * the adjusted end.
     */
    public String getPrescriptionFromToText(Context context) {
        String result = "";

        if (prescriptionFrom != null && prescriptionTo != null) {
            // Every "T" is replaced so that the timestamps match the space-separated pattern
            // below.
            String from = prescriptionFrom.replace("T", " ");
            String to = prescriptionTo.replace("T", " ");
            try {
                SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date fromDate = formatIn.parse(from);
                Date toDate = formatIn.parse(to);
                if (fromDate != null && toDate != null) {
                    Calendar fromCalendar = Calendar.getInstance();
                    fromCalendar.setTime(fromDate);
                    Calendar toCalendar = Calendar.getInstance();
                    toCalendar.setTime(toDate);
                    toCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    // Integer division truncates, so a gap that is an hour short of a whole day
                    // counts one day less.
                    int dateDiff = (int) ((toCalendar.getTimeInMillis() - fromCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    int fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
                    int toDay = toCalendar.get(Calendar.DAY_OF_MONTH);
                    if (fromDay == 1 && toDay == 1 && dateDiff > 25 && dateDiff < 35) {
                        int month = fromCalendar.get(Calendar.MONTH);
                        int year = fromCalendar.get(Calendar.YEAR);
                        // The months array is indexed by the zero-based Calendar month, so index 0
                        // is read for January.
                        String monthText = context.getResources().getStringArray(R.array.months)[month];
                        result = monthText + " " + year;
                    } else {
                        int fromMonth = fromCalendar.get(Calendar.MONTH);
                        if (fromMonth == 0 && fromDay == 1 && toCalendar.get(Calendar.MONTH) == 0 && toCalendar.get(Calendar.DAY_OF_MONTH) == 1 && toCalendar.get(Calendar.YEAR) - fromCalendar.get(Calendar.YEAR) == 1) {
                            result = Integer.toString(fromCalendar.get(Calendar.YEAR));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
                            result = sdf.format(fromCalendar.getTime()) + " - " + sdf.format(toCalendar.getTime());
                        }
                    }
                }
            } catch (ParseException ignored) {
            }
        }
        return result;
    }

    public GwtXmlBankAccount getTransactionDetailBankAccount() {
        return transactionDetailBankAcount;
    }

    public String getTransactionDetail() {
        return transactionDetail;
    }

    public GwtXmlBt getContextEntity() {
        return contextEntity;
    }

    /**
     * Builds a new list holding only the payments whose amount is above zero, so negative amounts
     * are dropped too. The list is empty when there are no payments.
     */
    public List<GwtXmlParPolicyPrescriptionPayment> getPrescriptionNonZeroPayments() {
        List<GwtXmlParPolicyPrescriptionPayment> prescriptionNonZeroPayments = new ArrayList<>();
        if (prescriptionPayments != null) {
            for (GwtXmlParPolicyPrescriptionPayment prescriptionPayment : prescriptionPayments) {
                if (prescriptionPayment.getAmountValue() > 0) {
                    prescriptionNonZeroPayments.add(prescriptionPayment);
                }
            }
        }
        return prescriptionNonZeroPayments;
    }

    public void setPrescriptionPayments(List<GwtXmlParPolicyPrescriptionPayment> prescriptionPayments) {
        this.prescriptionPayments = prescriptionPayments;
    }
}
