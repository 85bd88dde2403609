/*
 * Shared constants: image size limits, picture file naming, party-type and insurance-company
 * codes, time limits in milliseconds, and feature switches fixed when the code is built.
 */
package cz.pelvoro.pillow.utils;

public class Const {
    // dimensions
    public static final int PICTURE_SIZE = 2048;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int MAX_FILE_SIZE = 10 * 1024 * 1024;
    public static final int JPEG_QUALITY = 70;

    // prefixes / suffixes
    public static final String FILE_PREFIX = "picture-";
    public static final String FILE_EXTENSION = ".jpg";
    /**
     * The party-type and company codes below are plain strings and must be matched exactly as
     * written.
     */
    public static final String NO_PHOTO = "NO_PHOTO";

    // ini settings
    public static final String PARTY_TYPE_PERSON = "FORC";
    public static final String PARTY_TYPE_COMPANY = "PO";
    public static final String PARTY_TYPE_OSVC = "OSVC";
    public static final String PARTY_TYPE_FOREIGNER = "FODN";
    public static final String INSURANCE_COMPANY ="PILLOW_SK";

    // etc
    public static final long MAX_TIME_DIFFERENCE = 2 * 60 * 1000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes. MAX_TIME_DIFFERENCE above is 2 * 60 * 1000 =
     * 120,000 ms, the clock difference ApiUtils.timeTest accepts.
     */
    public static final long LOGIN_FINISH_DELAY = 30 * 60 * 1000;

    // feature toggles

    public static final boolean TEST_ZOBRAZENI_RP1 = true;
    /**
     * Every switch is a static final true, so the code each one guards always runs. Java inlines
     * such constants, so changing one means rebuilding every class that reads it.
     */
    public static final boolean TEST_DISABLE_PR1 = true;
    public static final boolean TEST_ZOBRAZENI_PM1 = true;
    public static final boolean TEST_ZMENA_SMLOUVY = true;
    public static final boolean TEST_ODOMETER_READINGS = true;
    public static final boolean TEST_WHEN_ACCIDENT = true;
    public static final boolean TEST_PRIPOMINKY = true;
    public static final boolean TEST_HODNOCENI = true;
    public static final boolean TEST_SIPKA = true;
    public static final boolean TEST_NEVIM_CO_ZVOLIT = true;
    public static final boolean TEST_NO_WAITING_PAYMENT = true;
    public static final boolean TEST_SPZ = true;
    public static final boolean TEST_ASSISTANCE = true;
    public static final boolean TEST_USERS = true;
    public static final boolean TEST_OFFLINE_DOC = true;
    public static final boolean TEST_NEW_ACCOUNT = true;
    public static final boolean TEST_VEHICLE_INSPECTIONS = true;
    public static final boolean TEST_PARTICIPATIONS = true;

}
