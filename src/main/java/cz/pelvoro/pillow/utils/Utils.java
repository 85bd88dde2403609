package cz.pelvoro.pillow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers: money formatting, theme colours, input checks (e-mail, birth number, birth
 * date, company id), resources in another language and string lists stored in one column.
 */
public class Utils {

    /**
     * Amount with two decimals, e.g. "1 250,50 Kč" in Czech.
     */
    public static String strToCurrency(Context context, String amount, String currency) {
        return strToCurrency(context, amount, currency, true);
    }

    /**
     * decimals false drops the decimal part: "1 250 Kč".
     */
    public static String strToCurrency(Context context, String amount, String currency, boolean decimals) {
        return strToCurrency(context, context.getResources(), amount, currency, decimals, Prefs.getLanguageAndroid(context));
    }

    /**
     * Formats amount (a plain number such as "1250.5") with the number format of language, grouped
     * by thousands, followed by the currency sign ("Kč" for CZK, "€" for EUR, otherwise the code).
     * Returns "" for a null or empty amount and the amount unchanged when it is not a number.
     * res is the caller's resource set for that language; the format needs nothing from it.
     */
    public static String strToCurrency(Context context, Resources res, String amount, String currency, boolean decimals, String language) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return amount;
        }

        Locale locale = new Locale(TextUtils.isEmpty(language) ? "cs" : language);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        // a no-break space keeps the amount on one line in every language but English
        if (!"en".equals(language)) {
            symbols.setGroupingSeparator('\u00a0');
        }
        DecimalFormat format = new DecimalFormat(decimals ? "#,##0.00" : "#,##0", symbols);
        String text = format.format(value);

        if (TextUtils.isEmpty(currency)) {
            return text;
        }
        String sign;
        switch (currency) {
            case "CZK":
                sign = "Kč";
                break;
            case "EUR":
                sign = "€";
                break;
            default:
                sign = currency;
        }
        return text + "\u00a0" + sign;
    }

    /**
     * Resolves a colour attribute of the context's theme, such as R.attr.baseColor.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Czech or Slovak birth number "yyMMddXXX[X]" (a slash after the date is allowed). Nine digits
     * are valid only for people born before 1954. Ten digits must be divisible by 11, or the
     * first nine give remainder 10 and the last digit is 0. The month is raised by 50 for women
     * and by 20 (men) or 70 (women) for numbers issued from 2004; the date must exist.
     */
    public static boolean isRCValid(String rc) {
        if (rc == null) return false;
        String number = rc.trim().replace("/", "");
        if (!number.matches("\\d{9,10}")) return false;

        int year = Integer.parseInt(number.substring(0, 2));
        int month = Integer.parseInt(number.substring(2, 4));
        int day = Integer.parseInt(number.substring(4, 6));

        if (number.length() == 9) {
            if (year >= 54) return false;
            year += 1900;
        } else {
            year += year < 54 ? 2000 : 1900;
            long value = Long.parseLong(number);
            int rest = (int) (Long.parseLong(number.substring(0, 9)) % 11);
            boolean checkOk = value % 11 == 0 || (rest == 10 && number.charAt(9) == '0');
            if (!checkOk) return false;
        }

        if (month > 70 && year >= 2004) {
            month -= 70;
        } else if (month > 50) {
            month -= 50;
        } else if (month > 20 && year >= 2004) {
            month -= 20;
        }
        return isDateValid(year, month, day);
    }

    private static boolean isDateValid(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1) return false;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Birth date typed as d.M.yyyy, e.g. "5.3.1990"; it must exist and not lie in the future.
     */
    public static boolean isBornValid(String born) {
        if (TextUtils.isEmpty(born) || !born.trim().matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}")) return false;
        SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
        sdf.setLenient(false);
        try {
            Date date = sdf.parse(born.trim());
            return date != null && date.getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Company id (IČO): 8 digits, the first seven weighted 8..2; with r = sum mod 11 the last digit
     * must be (11 - r) mod 10.
     */
    public static boolean isICOValid(String ico) {
        if (ico == null || !ico.trim().matches("\\d{8}")) return false;
        String number = ico.trim();
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += (number.charAt(i) - '0') * (8 - i);
        }
        int check = (11 - sum % 11) % 10;
        return check == number.charAt(7) - '0';
    }

    /**
     * The context's resources in lang, from a context made for that configuration; the context's
     * own resources keep their language.
     */
    public static Resources getCustomResources(Context context, String lang) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(lang));
        return context.createConfigurationContext(configuration).getResources();
    }

    /**
     * The activity behind a view's context, or null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * JSON array of the list; null entries are kept.
     */
    public static String serializeListString(List<String> list) {
        return new Gson().toJson(list != null ? list : new ArrayList<String>());
    }

    /**
     * Reverse of serializeListString; an empty or unreadable value gives a new empty list.
     */
    public static List<String> deserializeListString(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        try {
            List<String> list = new Gson().fromJson(text, new TypeToken<ArrayList<String>>() {}.getType());
            return list != null ? list : new ArrayList<>();
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

}
