package cz.pelvoro.pillow.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.otaliastudios.cameraview.controls.Flash;

import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's settings, one SharedPreferences key per getter/setter pair. All values are global to
 * the device: the session and login values (rest uid, token, username, code, party and user ids,
 * operator type, insurance company) describe the user who logged in last and are overwritten when
 * another user logs in, while the PIN, theme, language, flash and security switches are shared by
 * every stored user (the users screen clears the PIN only when the last user is removed).
 */
public class Prefs {

    private static final String PREFS_NAME_SUFFIX = "_preferences";

    private static final String REST_UID = "rest_uid";
    private static final String TOKEN = "token";
    private static final String USERNAME = "username";
    private static final String CODE = "code";
    private static final String PIN = "pin";
    private static final String PIN_COUNTER = "pin_counter";
    private static final String TOUCH_LOGIN = "touch_login";
    private static final String SHAKE_LOGOUT = "shake_logout";
    private static final String THEME = "theme";
    private static final String LANGUAGE_ANDROID = "language_android";
    private static final String FLASH = "flash";
    private static final String IS_LOGGED = "is_logged";
    private static final String LAST_TIMER_START = "last_timer_start";
    private static final String PARTY_OBJ_ID = "party_obj_id";
    private static final String USER_OBJ_ID = "user_obj_id";
    private static final String OPERATOR_TYPE = "operator_type";
    private static final String INSURANCE_COMPANY = "insurance_company";
    private static final String INSURANCE_COMPANIES = "insurance_companies";
    private static final String COUNTRIES = "countries";
    private static final String COUNTRIES_HEADER = "countries_header";
    private static final String CZECH_CITIES_HEADER = "czech_cities_header";
    private static final String SLOVAK_CITIES_HEADER = "slovak_cities_header";
    private static final String REMINDERS_REFRESH = "reminders_refresh";
    private static final String LAST_KM_TIME = "last_km_time";
    private static final String LAST_TRANSFER_TIME = "last_transfer_time";
    private static final String AUTHORIZE_WS_DURATION = "authorize_ws_duration";
    private static final String POLICY_CACHE_WS_DURATION = "policy_cache_ws_duration";
    private static final String LOGIN_COUNT = "login_count";
    private static final String SETTINGS_TIME = "settings_time";
    private static final String REVIEW_TIME = "review_time";
    private static final String REVIEW_PERIOD = "review_period";

    /**
     * Used until the server's refresh period has been stored; 0 would re-arm the sync alarm for
     * the same moment over and over.
     */
    private static final int DEFAULT_REMINDERS_REFRESH = 60;

    // derived company values: the SK company is Const.INSURANCE_COMPANY, every other one is Czech
    private static final String COUNTRY_SK = "SVK";
    private static final String COUNTRY_CZ = "CZE";
    private static final String CURRENCY_SK = "EUR";
    private static final String CURRENCY_CZ = "CZK";
    private static final String IBAN_PREFIX_SK = "SK";
    private static final String IBAN_PREFIX_CZ = "CZ";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + PREFS_NAME_SUFFIX, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Reads a code list stored as JSON; null when none is stored or it cannot be read.
     */
    private static GwtXmlCodelistEntries getCodelist(Context context, String key) {
        String json = getString(context, key, null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, GwtXmlCodelistEntries.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static void putCodelist(Context context, String key, GwtXmlCodelistEntries entries) {
        putString(context, key, entries != null ? new Gson().toJson(entries) : null);
    }

    // session

    /**
     * Session id sent in the RestUid header; "" when there is none.
     */
    public static String getRestUid(Context context) {
        return getString(context, REST_UID, "");
    }

    public static void setRestUid(Context context, String restUid) {
        putString(context, REST_UID, restUid);
    }

    /**
     * Long-lived "MOB" token replayed by PIN and biometric login; "" when there is none.
     */
    public static String getToken(Context context) {
        return getString(context, TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        putString(context, TOKEN, token);
    }

    /**
     * Never null, callers compare it with equals.
     */
    public static String getUsername(Context context) {
        String username = getString(context, USERNAME, "");
        return username != null ? username : "";
    }

    public static void setUsername(Context context, String username) {
        putString(context, USERNAME, username);
    }

    /**
     * Operator code of the current user, never null.
     */
    public static String getCode(Context context) {
        String code = getString(context, CODE, "");
        return code != null ? code : "";
    }

    public static void setCode(Context context, String code) {
        putString(context, CODE, code);
    }

    public static boolean getIsLogged(Context context) {
        return getBoolean(context, IS_LOGGED);
    }

    public static void setIsLogged(Context context, boolean isLogged) {
        putBoolean(context, IS_LOGGED, isLogged);
    }

    /**
     * Start of the 30 minute inactivity timer in ms; 0 when no timer runs.
     */
    public static long getLastTimerStart(Context context) {
        return getLong(context, LAST_TIMER_START);
    }

    public static void setLastTimerStart(Context context, long time) {
        putLong(context, LAST_TIMER_START, time);
    }

    public static int getPartyObjId(Context context) {
        return getInt(context, PARTY_OBJ_ID, 0);
    }

    public static void setPartyObjId(Context context, int partyObjId) {
        putInt(context, PARTY_OBJ_ID, partyObjId);
    }

    public static int getUserObjId(Context context) {
        return getInt(context, USER_OBJ_ID, 0);
    }

    public static void setUserObjId(Context context, int userObjId) {
        putInt(context, USER_OBJ_ID, userObjId);
    }

    /**
     * Operator type; "S" means the user is not the policyholder. Null when unknown.
     */
    public static String getOperatorType(Context context) {
        return getString(context, OPERATOR_TYPE, null);
    }

    public static void setOperatorType(Context context, String operatorType) {
        putString(context, OPERATOR_TYPE, operatorType);
    }

    public static int getLoginCount(Context context) {
        return getInt(context, LOGIN_COUNT, 0);
    }

    public static void setLoginCount(Context context, int loginCount) {
        putInt(context, LOGIN_COUNT, loginCount);
    }

    /**
     * Time in ms when the login or registration settings flow was entered.
     */
    public static void setSettingsTime(Context context, long time) {
        putLong(context, SETTINGS_TIME, time);
    }

    // security

    /**
     * The 4-digit PIN, "" when none is set.
     */
    public static String getPin(Context context) {
        String pin = getString(context, PIN, "");
        return pin != null ? pin : "";
    }

    public static void setPin(Context context, String pin) {
        putString(context, PIN, pin);
    }

    public static int getPinCounter(Context context) {
        return getInt(context, PIN_COUNTER, 0);
    }

    public static void setPinCounter(Context context, int pinCounter) {
        putInt(context, PIN_COUNTER, pinCounter);
    }

    public static boolean getTouchLogin(Context context) {
        return getBoolean(context, TOUCH_LOGIN);
    }

    public static void setTouchLogin(Context context, boolean touchLogin) {
        putBoolean(context, TOUCH_LOGIN, touchLogin);
    }

    public static boolean getShakeLogout(Context context) {
        return getBoolean(context, SHAKE_LOGOUT);
    }

    public static void setShakeLogout(Context context, boolean shakeLogout) {
        putBoolean(context, SHAKE_LOGOUT, shakeLogout);
    }

    // appearance

    /**
     * 0 orange, 1 blue, 2 green.
     */
    public static int getTheme(Context context) {
        return getInt(context, THEME, 0);
    }

    public static void setTheme(Context context, int theme) {
        putInt(context, THEME, theme);
    }

    /**
     * "cs", "sk" or "en", never null. Until the user picks one, the device language is used when
     * it is Czech or Slovak, otherwise English.
     */
    public static String getLanguageAndroid(Context context) {
        String language = getString(context, LANGUAGE_ANDROID, null);
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
            if (!"cs".equals(language) && !"sk".equals(language)) {
                language = "en";
            }
        }
        return language;
    }

    public static void setLanguageAndroid(Context context, String language) {
        putString(context, LANGUAGE_ANDROID, language);
    }

    /**
     * Flash mode of the camera screen, OFF until the user changes it.
     */
    public static Flash getFlash(Context context) {
        String flash = getString(context, FLASH, null);
        if (flash != null) {
            try {
                return Flash.valueOf(flash);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Flash.OFF;
    }

    public static void setFlash(Context context, Flash flash) {
        putString(context, FLASH, flash != null ? flash.name() : null);
    }

    // insurance company and code lists

    /**
     * Id of the insurance company (code list 939) of the logged-in user's party.
     */
    public static String getInsuranceCompany(Context context) {
        return getString(context, INSURANCE_COMPANY, null);
    }

    public static void setInsuranceCompany(Context context, String insuranceCompany) {
        putString(context, INSURANCE_COMPANY, insuranceCompany);
    }

    public static boolean isCompanyPillowSk(Context context) {
        return Const.INSURANCE_COMPANY.equals(getInsuranceCompany(context));
    }

    /**
     * Every company other than the Slovak one is the Czech one, also before the first login.
     */
    public static boolean isCompanyPillowCz(Context context) {
        return !isCompanyPillowSk(context);
    }

    /**
     * Country id as used in code list 8 ("CZE" or "SVK").
     */
    public static String getCompanyCountry(Context context) {
        return isCompanyPillowSk(context) ? COUNTRY_SK : COUNTRY_CZ;
    }

    public static String getCompanyCurrency(Context context) {
        return isCompanyPillowSk(context) ? CURRENCY_SK : CURRENCY_CZ;
    }

    /**
     * The two country letters that start the company's IBANs.
     */
    public static String getCompanyIbanPrefix(Context context) {
        return isCompanyPillowSk(context) ? IBAN_PREFIX_SK : IBAN_PREFIX_CZ;
    }

    /**
     * Never null: without a stored list an empty one is returned.
     */
    public static GwtXmlCodelistEntries getInsuranceCompanies(Context context) {
        GwtXmlCodelistEntries companies = getCodelist(context, INSURANCE_COMPANIES);
        if (companies == null) {
            companies = new GwtXmlCodelistEntries();
        }
        if (companies.getEntry() == null) {
            companies.setEntry(new ArrayList<>());
        }
        return companies;
    }

    public static void setInsuranceCompanies(Context context, GwtXmlCodelistEntries insuranceCompanies) {
        putCodelist(context, INSURANCE_COMPANIES, insuranceCompanies);
    }

    /**
     * Null until the list has been downloaded once (LoginEmailActivity then requests it).
     */
    public static GwtXmlCodelistEntries getCountries(Context context) {
        GwtXmlCodelistEntries countries = getCodelist(context, COUNTRIES);
        if (countries != null && countries.getEntry() == null) {
            countries.setEntry(new ArrayList<>());
        }
        return countries;
    }

    public static void setCountries(Context context, GwtXmlCodelistEntries countries) {
        putCodelist(context, COUNTRIES, countries);
    }

    /**
     * ETag of the stored country list, sent as If-None-Match; null when none.
     */
    public static String getCountriesHeader(Context context) {
        return getString(context, COUNTRIES_HEADER, null);
    }

    public static void setCountriesHeader(Context context, String header) {
        putString(context, COUNTRIES_HEADER, header);
    }

    public static String getCzechCitiesHeader(Context context) {
        return getString(context, CZECH_CITIES_HEADER, null);
    }

    public static void setCzechCitiesHeader(Context context, String header) {
        putString(context, CZECH_CITIES_HEADER, header);
    }

    public static String getSlovakCitiesHeader(Context context) {
        return getString(context, SLOVAK_CITIES_HEADER, null);
    }

    public static void setSlovakCitiesHeader(Context context, String header) {
        putString(context, SLOVAK_CITIES_HEADER, header);
    }

    // reminders

    /**
     * Minutes between background reminder syncs.
     */
    public static int getRemindersRefresh(Context context) {
        return getInt(context, REMINDERS_REFRESH, DEFAULT_REMINDERS_REFRESH);
    }

    public static void setRemindersRefresh(Context context, int minutes) {
        putInt(context, REMINDERS_REFRESH, minutes);
    }

    // review prompt measurements (all in ms)

    public static long getLastKmTime(Context context) {
        return getLong(context, LAST_KM_TIME);
    }

    public static void setLastKmTime(Context context, long time) {
        putLong(context, LAST_KM_TIME, time);
    }

    public static long getLastTransferTime(Context context) {
        return getLong(context, LAST_TRANSFER_TIME);
    }

    public static void setLastTransferTime(Context context, long time) {
        putLong(context, LAST_TRANSFER_TIME, time);
    }

    public static long getAuthorizeWSDuration(Context context) {
        return getLong(context, AUTHORIZE_WS_DURATION);
    }

    public static void setAuthorizeWSDuration(Context context, long duration) {
        putLong(context, AUTHORIZE_WS_DURATION, duration);
    }

    public static long getPolicyCacheWSDuration(Context context) {
        return getLong(context, POLICY_CACHE_WS_DURATION);
    }

    public static void setPolicyCacheWSDuration(Context context, long duration) {
        putLong(context, POLICY_CACHE_WS_DURATION, duration);
    }

    /**
     * When ReviewHelper last asked for a rating, in ms; 0 if never.
     */
    public static long getReviewTime(Context context) {
        return getLong(context, REVIEW_TIME);
    }

    public static void setReviewTime(Context context, long time) {
        putLong(context, REVIEW_TIME, time);
    }

    /**
     * The server's review period in days as last read, 0 if never read.
     */
    public static int getReviewPeriod(Context context) {
        return getInt(context, REVIEW_PERIOD, 0);
    }

    public static void setReviewPeriod(Context context, int days) {
        putInt(context, REVIEW_PERIOD, days);
    }

}
