/*
 * Checks the input and formatting rules in Utils and Prefs directly, without opening a screen. It
 * covers e-mail addresses, birth numbers, company ids and birth dates, amounts written as currency
 * text, and the country, currency and IBAN prefix that follow the stored insurance company. It
 * also checks reminder times that fall into a daylight-saving switch. The currency and company
 * tests store values in Prefs first and read the results back. The reminder test sets the default
 * time zone and puts the old one back afterwards.
 */
package cz.pelvoro.pillow.jobs.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The rules the jobs rest on, kept in utils: input checks (e-mail, birth number, company id, birth date),
 * amounts as text, the company values derived from the stored insurance company, and the daylight-saving
 * shift of reminder times.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Czech formatting puts a no-break space between digit groups and before the currency symbol.
     */
    private static final String NBSP = "\u00a0";

    @Test
    public void emailNeedsNameAtAndDottedDomain() {
        assertTrue(Utils.isEmailValid("jan.novak@example.cz"));
        assertFalse(Utils.isEmailValid(null));
        assertFalse(Utils.isEmailValid(""));
        assertFalse(Utils.isEmailValid("jan.novak@"));
        assertFalse(Utils.isEmailValid("jan.novak.example.cz"));
        assertFalse(Utils.isEmailValid("jan novak@example.cz"));
        assertFalse(Utils.isEmailValid("jan@example"));
    }

    @Test
    public void birthNumberChecksDigitDateAndMonthOffsets() {
        // 850512000 leaves a remainder of 8 on division by 11, which matches the last digit 8; the
        // same number ending in 9 below fails.
        assertTrue(Utils.isRCValid("8505120008"));
        assertTrue(Utils.isRCValid("875821/0010"));      // woman: month + 50, slash allowed
        assertTrue(Utils.isRCValid("7803150070"));       // first nine give remainder 10, last digit 0
        assertTrue(Utils.isRCValid("530101123"));        // nine digits before 1954
        assertTrue(Utils.isRCValid("0421150004"));       // man from 2004: month + 20
        assertTrue(Utils.isRCValid("0471150009"));       // woman from 2004: month + 70
        assertTrue(Utils.isRCValid("0402290009"));       // 29 February of a leap year
        assertFalse(Utils.isRCValid("8505120009"));      // check digit
        assertFalse(Utils.isRCValid("540101123"));       // nine digits from 1954
        assertFalse(Utils.isRCValid("8502300004"));      // 30 February
        assertFalse(Utils.isRCValid("0502290008"));      // 29 February of a common year
        assertFalse(Utils.isRCValid("8513150008"));      // month 13
        assertFalse(Utils.isRCValid("8563150002"));      // woman's month 13
        assertFalse(Utils.isRCValid("8521150000"));      // + 20 before 2004
        assertFalse(Utils.isRCValid("8571150005"));      // + 70 before 2004
        assertFalse(Utils.isRCValid("85051200"));
        assertFalse(Utils.isRCValid("85051200a8"));
        assertFalse(Utils.isRCValid(null));
    }

    @Test
    public void companyIdCheckDigit() {
        assertTrue(Utils.isICOValid("25596641"));
        // These cases expect the check digit rule: under weights 8 down to 2 the first seven
        // digits of 25596641 sum to 176, remainder 0, so the last digit must be 1.
        assertTrue(Utils.isICOValid("10000071"));        // remainder 0 gives 1
        assertTrue(Utils.isICOValid("10000020"));        // remainder 1 gives 0
        assertFalse(Utils.isICOValid("25596642"));
        assertFalse(Utils.isICOValid("10000070"));
        assertFalse(Utils.isICOValid("2559664"));
        assertFalse(Utils.isICOValid("2559664a"));
        assertFalse(Utils.isICOValid(null));
    }

    @Test
    public void birthDateMustExistInDayMonthYearAndNotBeFuture() {
        assertTrue(Utils.isBornValid("5.3.1990"));
        assertTrue(Utils.isBornValid("05.03.1990"));
        assertTrue(Utils.isBornValid("29.2.2004"));
        assertFalse(Utils.isBornValid("29.2.2005"));
        assertFalse(Utils.isBornValid("32.1.1990"));
        assertFalse(Utils.isBornValid("5.13.1990"));
        assertFalse(Utils.isBornValid("1990-03-05"));
        assertFalse(Utils.isBornValid("5.3.90"));
        assertFalse(Utils.isBornValid(""));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's date is written in the same day.month.year form that passes above, so only
        // its being in the future can make it fail.
        assertFalse(Utils.isBornValid(new SimpleDateFormat("d.M.yyyy", Locale.US).format(tomorrow.getTime())));
    }

    @Test
    public void amountsAsCurrencyText() {
        Context context = RuntimeEnvironment.getApplication();
        // The Czech language is stored first; the amount texts below depend on it.
        Prefs.setLanguageAndroid(context, "cs");
        assertEquals("1" + NBSP + "250,50" + NBSP + "Kč", Utils.strToCurrency(context, "1250.5", "CZK"));
        // Double.toString(1e7) gives 1.0E7, so this case checks that exponent notation is read as
        // ten million.
        assertEquals("10" + NBSP + "000" + NBSP + "000,00" + NBSP + "Kč", Utils.strToCurrency(context, Double.toString(1e7), "CZK"));
        assertEquals("-3,50" + NBSP + "€", Utils.strToCurrency(context, "-3.5", "EUR"));
        assertEquals("1" + NBSP + "250" + NBSP + "Kč", Utils.strToCurrency(context, "1250", "CZK", false));
        // With the language passed as en, the grouping and decimal marks switch to a comma and a
        // point.
        assertEquals("1,250.50" + NBSP + "€",
                Utils.strToCurrency(context, context.getResources(), "1250.5", "EUR", true, "en"));
        assertEquals("12,00" + NBSP + "USD", Utils.strToCurrency(context, "12", "USD"));
        // Without a currency only the number is written; without an amount the text is empty; text
        // that is not a number comes back unchanged.
        assertEquals("12,00", Utils.strToCurrency(context, "12", null));
        assertEquals("", Utils.strToCurrency(context, null, "CZK"));
        assertEquals("n/a", Utils.strToCurrency(context, "n/a", "CZK"));
    }

    @Test
    public void companyValuesFollowStoredInsuranceCompany() {
        Context context = RuntimeEnvironment.getApplication();
        // before the first login nothing is stored: the Czech company
        assertCompany(context, false, "CZE", "CZK", "CZ");
        // The Slovak company switches the country, currency and IBAN prefix together, and storing
        // the Czech one switches them back.
        Prefs.setInsuranceCompany(context, "PILLOW_SK");
        assertCompany(context, true, "SVK", "EUR", "SK");
        Prefs.setInsuranceCompany(context, "PILLOW_CZ");
        assertCompany(context, false, "CZE", "CZK", "CZ");
    }

    private static void assertCompany(Context context, boolean sk, String country, String currency, String iban) {
        // The two company flags are checked as opposites, so exactly one holds for each stored
        // company.
        assertEquals(sk, Prefs.isCompanyPillowSk(context));
        assertEquals(!sk, Prefs.isCompanyPillowCz(context));
        assertEquals(country, Prefs.getCompanyCountry(context));
        assertEquals(currency, Prefs.getCompanyCurrency(context));
        assertEquals(iban, Prefs.getCompanyIbanPrefix(context));
    }

    @Test
    public void reminderTimesInTheDaylightSavingSwitchMoveToThree() {
        // The default zone is switched to Prague for the test and put back in the finally block,
        // so other tests keep their own zone.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
        try {
            // 02:30 does not exist on 29 March 2026 (clocks go 02:00 -> 03:00)
            assertEquals("2026-03-29 03:00", reminderAt("2026-03-29", 2 * 60 + 30));
            // Times outside the switch hour, or on the next day, are kept as given.
            assertEquals("2026-03-29 01:30", reminderAt("2026-03-29", 60 + 30));
            assertEquals("2026-03-30 02:30", reminderAt("2026-03-30", 2 * 60 + 30));
            // 02:30 exists twice on 25 October 2026 (clocks go 03:00 -> 02:00)
            assertEquals("2026-10-25 03:00", reminderAt("2026-10-25", 2 * 60 + 30));
            assertEquals("2026-10-25 01:30", reminderAt("2026-10-25", 60 + 30));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * The day comes at midnight and the time as minutes after it, so 2 * 60 + 30 is 02:30; the
     * result is formatted in the default zone.
     */
    private static String reminderAt(String day, int minutes) {
        GwtXmlReminder reminder = new GwtXmlReminder();
        reminder.setDate(day + "T00:00:00");
        reminder.setTime(minutes);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(reminder.getTimeInMillisWithoutRepeat());
    }
}
