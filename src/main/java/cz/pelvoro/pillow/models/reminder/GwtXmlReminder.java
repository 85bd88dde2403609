/*
 * Stores one reminder as a Sugar ORM record in the Reminder table and turns its fields into
 * display text and AlarmManager alarms. The reminder's moment is built from the yyyy-MM-dd part of
 * date plus time, which is held as minutes since midnight. getTimeInMillis is the shared source
 * for inFuture, the remaining-day methods and both alarms. startAlarm schedules the event alarm
 * under request code objId and an early notification under -objId. stopAlarm rebuilds both with
 * the same codes and flags, so AlarmManager can match and cancel them. setRepeat overwrites period
 * and periodMultiplier, so those must be set after it.
 */
package cz.pelvoro.pillow.models.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.receivers.AlarmReceiver;
import cz.pelvoro.pillow.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Table(name = "Reminder")
public class GwtXmlReminder extends SugarRecord {

    String login;
    String code;
    String date; // yyyy-MM-ddTHH:mm:ss
    String area;
    Integer objId;
    String iconId; // "JARNI_PNEU", "ZIMNI_PNEU", "STK", "SERVISNI_PROHLIDKA", "CISTENI_KOMINU", "LEKAR", "LEKAR_OCKOVANI",
                    // "COVID_OCKOVANI", "ZUBNI_PROHLIDKA", "DENTALNI_HYGIENA",
                    // "SERVIS_KOTLE", "REVIZE_KOTLE",
                    // "DALNICNI_ZNAMKA", "POPLATEK_ZA_ODPAD", "DAN_NEMOVITOSTI", "DANOVE_PRIZNANI",
                    // "OCKOVANI_ZVIRE",
                    // "PL_RIDICSKEHO_PRUK", "PL_OBCANSKEHO_PRUK", "PL_PASU", "PL_PLATEBNI_KARTY",
                    // "MIM_PLATBA_NA_STAVEB", "MIM_PLATBA_NA_PENZI", "MIM_PLATBA_NA_ZIVOT", "VYROCI_SVATBY",
                    // "UNKNOWN"
    Boolean repeat;
    String period; // "TYDENNE", "MESICNE", "DENNE", "ROCNE"
    Integer periodMultiplier;
    String name;
    String description;
    Integer objVersion;
    /**
     * Minutes since midnight; the time part inside date is ignored when the alarm moment is built.
     * The constructor's 540 means 540 / 60 = 9 hours and 540 % 60 = 0 minutes, i.e. 09:00.
     */
    Integer time;
    /**
     * Days before the event when the early notification starts. 0 schedules none, and
     * getNotifyDaysText then shows R.string.not_remind.
     */
    Integer notifyDays = 0;
    Boolean enabled = true;
    Boolean template = false;

    /**
     * Defaults: no repeat, today's date at midnight in the default locale's format, 09:00, no
     * notice days, area DEFAULT and the UNKNOWN icon.
     */
    public GwtXmlReminder() {
        repeat = false;
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "T00:00:00";
        time = 540;
        periodMultiplier = null;
        period = null;
        notifyDays = 0;
        area = "DEFAULT";
        iconId = "UNKNOWN";
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getRepeat() {
        return repeat != null ? repeat : false;
    }

    /**
     * Turning repeat on resets the interval to DENNE with multiplier 1, and turning it off clears
     * both period fields. Any period chosen by the user must therefore be applied after this call.
     */
    public void setRepeat(Boolean rep) {
        repeat = rep;
        if(repeat){
            this.period = "DENNE";
            this.periodMultiplier = 1;
        } else {
            this.periodMultiplier = null;
            this.period = null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parses date after swapping the T for a space. When date is null or does not parse, the
     * current time is returned instead.
     */
    public Date getDateDate(){
        Date newDate = new Date();
        try {
            if(date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                newDate = sdf.parse(date.replace("T", " "));
            }
        } catch (ParseException e) {
        }
        return newDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Formats date as d.M.yyyy, so a single-digit day or month has no leading zero. A null or
     * unparsable date gives an empty string.
     */
    public String getDateText() {
        String strDate = "";
        try {
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date newDate = sdf.parse(date.replace("T", " "));
                sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
                strDate = sdf.format(newDate);
            }
        } catch (ParseException e) {
        }
        return strDate;
    }

    /**
     * Joins the first ten characters of date with the zero-padded hours and minutes of time (time
     * 545 gives 09:05:00) and parses the result in the default time zone. When
     * DateUtils.isDaylightSavingTimeProblem reports true for that instant, the time moves to 03:00
     * on the same day. A parse failure returns 0, and showDone builds on this value.
     */
    public long getTimeInMillisWithoutRepeat(){

        int hours = getTime() / 60;
        int minutes = getTime() % 60;

        // date must hold at least ten characters, or substring throws.
        String dateTime = date.substring(0, 10) + " ";
        dateTime += hours < 10 ? "0" + hours + ":" : hours + ":";
        dateTime += minutes < 10 ? "0" + minutes + ":00" : minutes + ":00";

        Calendar cal = Calendar.getInstance();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cal.setTime(sdf.parse(dateTime));

            if (DateUtils.isDaylightSavingTimeProblem(cal.getTimeInMillis())) {
                cal.set(Calendar.HOUR_OF_DAY, 3);
                cal.set(Calendar.MINUTE, 0);
            }

            return cal.getTimeInMillis();

        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Computes the moment the same way as getTimeInMillisWithoutRepeat: the date's day plus time,
     * shifted to 03:00 on a daylight saving problem, and 0 on a parse failure. Repeat and period
     * are not applied. inFuture, startAlarm and both remaining-time methods read this value.
     */
    public long getTimeInMillis(){

        int hours = getTime() / 60;
        int minutes = getTime() % 60;

        String dateTime = date.substring(0, 10) + " ";
        dateTime += hours < 10 ? "0" + hours + ":" : hours + ":";
        dateTime += minutes < 10 ? "0" + minutes + ":00" : minutes + ":00";

        Calendar cal = Calendar.getInstance();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cal.setTime(sdf.parse(dateTime));

            if (DateUtils.isDaylightSavingTimeProblem(cal.getTimeInMillis())) {
                cal.set(Calendar.HOUR_OF_DAY, 3);
                cal.set(Calendar.MINUTE, 0);
            }

            return cal.getTimeInMillis();

        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * True only when the moment is strictly later than now; a parse failure gives 0 and therefore
     * false.
     */
    public boolean inFuture(){
        long timeInMillis = getTimeInMillis();

        long currentTimeInMillis = System.currentTimeMillis();

        return timeInMillis > currentTimeInMillis;
    }

    /**
     * Compares calendar days in the default time zone. It returns 0 when the year, month and day
     * match today, -1 for an earlier moment, and 1 otherwise.
     */
    public int getTimeRemainingIndex(){
        Calendar eventCalendar = Calendar.getInstance();
        eventCalendar.setTimeInMillis(getTimeInMillis());

        Calendar calendar = Calendar.getInstance();
        // TODO: it would be nicer to display "today" if remaining time is less than 24 hours (although date is from another day) - eg. if reminder has time 23:00 and it is 1:00
        if(eventCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
            && eventCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
            && eventCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
        ){
            return 0;
        } else if(eventCalendar.getTimeInMillis() < calendar.getTimeInMillis()){
            return -1;
        }
        return 1;
    }

    /**
     * Both calendars are cut to midnight, so the difference counts whole days. Math.round absorbs
     * a day that is an hour longer or shorter across a daylight saving change. Math.abs makes past
     * days count like future ones: an event two days back gives -2.0, which is shown as 2 with
     * days_two.
     */
    public String getTimeRemaining(Context context){
        Calendar eventCalendar = Calendar.getInstance();
        eventCalendar.setTimeInMillis(getTimeInMillis());
        eventCalendar.set(Calendar.HOUR_OF_DAY, 0);
        eventCalendar.set(Calendar.MINUTE, 0);
        eventCalendar.set(Calendar.SECOND, 0);
        eventCalendar.set(Calendar.MILLISECOND, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if(eventCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && eventCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && eventCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
        ){
            return context.getString(R.string.today);
        } else {
            Date remaining = new Date(eventCalendar.getTimeInMillis() - calendar.getTimeInMillis());
            long daysRemaining =  Math.abs(Math.round(remaining.getTime() / (24 * 3600 * 1000.0)));

            // Count forms: exactly 1 uses day, 2 to 4 use days_two, and 5 or more use days_five.
            // getNotifyDaysText and getPeriodText follow the same split.
            if (daysRemaining == 1){
                return "1 " + context.getString(R.string.day);
            } else if (daysRemaining < 5){
                return daysRemaining + " " + context.getString(R.string.days_two);
            }
            return daysRemaining + " " + context.getString(R.string.days_five);
        }
    }

    /**
     * A null time reads as 0, which is midnight.
     */
    public Integer getTime() {
        return time != null ? time : 0;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getTimeHours() {
        return getTime() / 60;
    }

    public Integer getTimeMinutes() { return getTime() % 60; }

    /**
     * Zero-pads to HH:mm, so 540 gives 09:00 and 735 gives 12:15.
     */
    public String getTimeText(){
        int hours = getTimeHours();
        int minutes = getTimeMinutes();

        String timeText = "";
        timeText += hours < 10 ? "0" + hours + ":" : hours + ":";
        timeText += minutes < 10 ? "0" + minutes : minutes;
        return timeText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null notifyDays gives an empty string here, while getNotifyDays treats null as 0.
     */
    public String getNotifyDaysText(Context context){
        if(notifyDays != null) {
            if(notifyDays == 0) {
                return context.getString(R.string.not_remind);
            } else if(notifyDays == 1) {
                return notifyDays + " " + context.getString(R.string.day);
            } else if (notifyDays < 5){
                return notifyDays + " " + context.getString(R.string.days_two);
            }
            return notifyDays + " " + context.getString(R.string.days_five);
        } else {
            return "";
        }
    }

    public Integer getNotifyDays(){
        return notifyDays != null ? notifyDays : 0;
    }

    public void setNotifyDays(Integer days){
        notifyDays = days;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * Returns 0 unless repeat, period and periodMultiplier are all non-null, and also returns 0
     * for an unrecognised period. A month counts as 30 days and a year as 365. The cast to long
     * comes before the multiplication because 365 * 86400 * 1000 = 31,536,000,000 exceeds the int
     * range. For example, MESICNE with multiplier 2 gives 5,184,000,000 ms.
     */
    public long getPeriodInMillis(){
        long periodInMillis = 0;
        if (repeat != null && period != null && periodMultiplier != null) {
            switch (period) {
                case "DENNE": {
                    periodInMillis = (long) periodMultiplier * 86400 * 1000;
                    break;
                }
                case "TYDENNE": {
                    periodInMillis = (long) periodMultiplier * 7 * 86400 * 1000;
                    break;
                }
                case "MESICNE": {
                    periodInMillis = (long) periodMultiplier * 30 * 86400 * 1000;
                    break;
                }
                case "ROCNE": {
                    periodInMillis = (long) periodMultiplier * 365 * 86400 * 1000;
                    break;
                }
            }
        }
        return periodInMillis;
    }

    /**
     * Starts with the multiplier, which reads as 1 when null, then picks the unit string by the
     * same 1 / 2–4 / 5+ split and lower-cases the whole text. An unrecognised period leaves only
     * the number and a space.
     */
    public String getPeriodText(Context context) {
        if (period == null) {
            return "";
        }

        String periodText = Integer.toString(getPeriodMultiplier()) + " ";

        switch (period) {
            case "DENNE": {
                if (getPeriodMultiplier() == 1) {
                    periodText += context.getString(R.string.day);
                } else if (getPeriodMultiplier() < 5){
                    periodText += context.getString(R.string.days_two);
                } else {
                    periodText += context.getString(R.string.days_five);
                }
                break;
            }
            case "TYDENNE": {
                if (getPeriodMultiplier() == 1) {
                    periodText += context.getString(R.string.week);
                } else if (getPeriodMultiplier() < 5){
                    periodText += context.getString(R.string.weeks_two);
                } else {
                    periodText += context.getString(R.string.weeks_five);
                }
                break;
            }
            case "MESICNE": {
                if (getPeriodMultiplier() == 1) {
                    periodText += context.getString(R.string.month);
                } else if (getPeriodMultiplier() < 5){
                    periodText += context.getString(R.string.months_two);
                } else {
                    periodText += context.getString(R.string.months_five);
                }
                break;
            }
            case "ROCNE": {
                if (getPeriodMultiplier() == 1) {
                    periodText += context.getString(R.string.year);
                } else if (getPeriodMultiplier() < 5){
                    periodText += context.getString(R.string.years_two);
                } else {
                    periodText += context.getString(R.string.years_five);
                }
                break;
            }
        }
        return periodText.toLowerCase();
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Integer getPeriodMultiplier() {
        return periodMultiplier != null ? periodMultiplier : 1;
    }

    public void setPeriodMultiplier(Integer multiplier) {
        this.periodMultiplier = multiplier;
    }

    public Integer getObjId() {
        return objId;
    }

    public boolean getTemplate() {
        return template != null ? template : false;
    }

    public void setTemplate(Boolean template){
        this.template = template;
    }

    public void setObjId(Integer objId) {
        this.objId = objId;
    }

    /**
     * Maps an icon id to its drawable; any id not listed falls through default to the same icon as
     * UNKNOWN.
     */
    public static int getIconResId(String iconId) {
        switch (iconId) {
            default:
            case "UNKNOWN":
                return R.drawable.ic_unknown;
            case "JARNI_PNEU":
                return R.drawable.ic_01_jarni_pneu;
            case "ZIMNI_PNEU":
                return R.drawable.ic_02_zimni_pneu;
            case "STK":
                return R.drawable.ic_03_stk;
            case "SERVISNI_PROHLIDKA":
                return R.drawable.ic_04_servisni_prohlidka;
            case "LEKAR":
                return R.drawable.ic_05_lekar;
            case "DALNICNI_ZNAMKA":
                return R.drawable.ic_06_dalnicni_znamka;
            case "CISTENI_KOMINU":
                return R.drawable.ic_07_cisteni_kominu;
            case "SERVIS_KOTLE":
                return R.drawable.ic_08_servis_kotle;
            case "REVIZE_KOTLE":
                return R.drawable.ic_09_revize_kotle;
            case "DAN_NEMOVITOSTI":
                return R.drawable.ic_10_dan_nemovitosti;
            case "POPLATEK_ZA_ODPAD":
                return R.drawable.ic_11_poplatek_za_odpad;
            case "OCKOVANI_ZVIRE":
                return R.drawable.ic_12_ockovani_zvire;
            case "PL_RIDICSKEHO_PRUK":
                return R.drawable.ic_13_platnost_ridicskeho_prukazu;
            case "PL_OBCANSKEHO_PRUK":
                return R.drawable.ic_14_platnost_obcanskeho_prukazu;
            case "PL_PASU":
                return R.drawable.ic_15_platnost_pasu;
            case "PL_PLATEBNI_KARTY":
                return R.drawable.ic_16_platnost_platebni_karty;
            case "VYROCI_SVATBY":
                return R.drawable.ic_17_vyroci_svatby;
            case "ZUBNI_PROHLIDKA":
                return R.drawable.ic_18_zubni_prohlidka;
            case "DENTALNI_HYGIENA":
                return R.drawable.ic_19_dentalni_hygiena;
            case "MIM_PLATBA_NA_PENZI":
                return R.drawable.ic_20_mimoradna_platba_na_penzi;
            case "MIM_PLATBA_NA_ZIVOT":
                return R.drawable.ic_21_mimoradna_platba_na_zivot;
            case "MIM_PLATBA_NA_STAVEB":
                return R.drawable.ic_22_mimoradna_platba_na_stavebni;
            case "DANOVE_PRIZNANI":
                return R.drawable.ic_23_danove_priznani;
            case "LEKAR_OCKOVANI":
                return R.drawable.ic_24_lekar_ockovani;
            case "COVID_OCKOVANI":
                return R.drawable.ic_25_covid_ockovani;
        }
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public int getIconResId() {
        return getIconResId(iconId);
    }

    public String getLogin() { return login; }

    public void setLogin(String login) { this.login = login; }

    public String getCode() { return code; }

    public void setCode(String code) {
        this.code = code;
    }

    public void startAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT lets a reschedule refresh the existing PendingIntent for the same
        // request code. Android 12 and newer require an explicit mutability flag, so
        // FLAG_IMMUTABLE is added there.
        int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= android.app.PendingIntent.FLAG_IMMUTABLE;
        }

        // Time
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, objId, AlarmReceiver.newIntent(context, this), flags);

        // The event alarm is set only for a moment still ahead, since AlarmManager fires a past
        // time at once.
        if(inFuture()){
            am.set(AlarmManager.RTC_WAKEUP, getTimeInMillis(), pendingIntent);
        }

        // Repeated notification
        if(getNotifyDays() > 0 && System.currentTimeMillis() < getTimeInMillis() - 86400000L) {
            // Runs only while now is more than 24 hours before the event. The start is notifyDays
            // days before the event and moves forward one day at a time until it is no longer in
            // the past. For example, with notifyDays 3 and the event 50 hours away, the start is
            // 22 hours ago, and one step moves it to 2 hours ahead. It uses request code -objId so
            // it does not replace the event alarm.
            long startTimeRepeated = getTimeInMillis() - getNotifyDays() * 86400000L;
            while(startTimeRepeated < System.currentTimeMillis()){
                startTimeRepeated += 86400000L;
            }
            am.set(AlarmManager.RTC_WAKEUP, startTimeRepeated,
                    PendingIntent.getBroadcast(context, objId * -1, AlarmReceiver.newIntent(context, this), flags)
            );
        }
    }

    /**
     * Cancelling matches a PendingIntent by request code and intent. Both codes, objId and -objId,
     * and the intent source must therefore stay in step with startAlarm.
     */
    public void stopAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= android.app.PendingIntent.FLAG_IMMUTABLE;
        }

        // Time
        am.cancel(
                PendingIntent.getBroadcast(context, objId, AlarmReceiver.newIntent(context, this), flags)
        );

        // Repeated notification
        am.cancel(
                PendingIntent.getBroadcast(context, objId * -1, AlarmReceiver.newIntent(context, this), flags)
        );
    }

    /**
     * Takes the event's calendar day at midnight and steps back notifyDays days. It returns true
     * once now is past that point, for an enabled reminder that is not a template. With notifyDays
     * 2, a reminder qualifies from midnight two days before its day.
     */
    public boolean showDone(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTimeInMillisWithoutRepeat());
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DATE, getNotifyDays() * -1);

        return getEnabled() && !getTemplate() && System.currentTimeMillis() > cal.getTimeInMillis();
    }

}
