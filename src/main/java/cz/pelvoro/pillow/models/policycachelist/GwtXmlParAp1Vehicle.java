/*
 * Holds the vehicle data of a policy and turns raw codes, flags and date-time strings into display
 * text. Code-list lookups use GwtXmlCodelistEntries passed in by the caller, and fixed texts come
 * from Android string resources through the given Context. Most text getters return an empty
 * string when the input or code-list entry they need is missing. The two year getters return null
 * instead.
 */
package cz.pelvoro.pillow.models.policycachelist;

import android.content.Context;
import android.text.TextUtils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParAp1Vehicle {
    /**
     * Vlastní kód použití vozu
     */
    String vehicleUse;
    /**
     * Zkr.značka výrobce
     */
    String brand;
    /**
     * Typový kód vozu
     */
    String brandModelCode;
    String model;
    /**
     * Orientační značka
     */
    String licensePlate;
    Boolean noLicensePlate;
    /**
     * Číslo technického průkazu
     */
    String technicalCertificateNumber;
    Boolean noTechnicalCertificate;
    /**
     * VIN
     */
    String VIN;
    /**
     * Vlastní kód smluvního servisu
     */
    Boolean contractualService;
    Boolean contractualAuthorizedService;
    /**
     * Vlastní garážování vozu
     */
            Boolean garaged;
    Boolean vehiclePrice;

    /**
     * Vlastní kód pro typ vozidla
     */
    String vehicleType;
    /**
     * Rok výroby
     */
    String productionYear;
    /**
     * Orientační název vozu
     */
    String vehicleName;
    /**
     * Klientem udaná cena vozu
     */
    String clientVehiclePrice;
    String modelYear;
    Integer expectedKm;

    /**
     * Date-time string; only its year is exposed, through getFirstRegistrationDateYear.
     */
    String firstRegistrationDate;

    Boolean withoutVAT;

    String fuel;
    String engine;
    Boolean x4x4;
    String equipment;
    String bodywork;
    Integer weight;
    Integer enginePower;
    Integer engineVolume;
    Integer numberOfSeats;

    public GwtXmlParAp1Vehicle()
    {
    }

    public Boolean getVehiclePrice() {
        return vehiclePrice;
    }

    public String getVehicleUse() {
        return vehicleUse;
    }

    /**
     * Maps a two-digit use code to its localized label through a fixed switch rather than a code
     * list. Only the eight listed codes have labels; any other code gives an empty string. A null
     * code throws NullPointerException, because a switch on a null String does, so callers must
     * pass a non-null value.
     */
    public static String getVehicleUseText(Context context, String vehicleUse, GwtXmlCodelistEntries entries)
    {
        String vehicleUseText="";

        switch (vehicleUse) {
            case "02":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_02);
                break;
            case "03":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_03);
                break;
            case "07":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_07);
                break;
            case "10":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_10);
                break;
            case "11":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_11);
                break;
            case "12":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_12);
                break;
            case "13":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_13);
                break;
            case "15":
                vehicleUseText = context.getResources().getString(R.string.vehicle_use_15);
                break;
            default:
                vehicleUseText = "";
        }

        return vehicleUseText;
    }

    /**
     * Guards the static lookup against a null code by returning an empty string instead.
     */
    public String getVehicleUseText(Context context, GwtXmlCodelistEntries entries)
    {
        if (vehicleUse!=null)
            return getVehicleUseText(context, vehicleUse, entries);
        return "";
    }

    public void setVehicleUse(String vehicleUse) {
        this.vehicleUse = vehicleUse;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Uses the brand code as an entry id and returns that entry's SCL description; a null list or
     * an unknown code gives an empty string.
     */
    public String getBrandText(GwtXmlCodelistEntries entries)
    {
        if (entries!=null) {
            GwtXmlCodelistEntry entry = entries.getEntryById(brand);
            if (entry!=null) {
                return entry.getSclDescription();
            }
        }
        return "";
    }

    public String getModel() {
        return model;
    }

    /**
     * Same lookup by id as for the brand, but returns the entry's POPIS value instead of its SCL
     * description.
     */
    public String getModelText(GwtXmlCodelistEntries entries)
    {
        if (entries!=null) {
            GwtXmlCodelistEntry entry = entries.getEntryById(model);
            if (entry!=null) {
                return entry.getStringValue("POPIS");
            }
        }
        return "";
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     * True when the flag is set or when there is no plate text, so a null flag with an empty plate
     * still counts as no plate. For example, flag null with plate "" gives true, while flag false
     * with plate "ABC123" gives false.
     */
    public boolean getNoLicensePlate() {
        return (noLicensePlate!=null && noLicensePlate)||TextUtils.isEmpty(licensePlate);
    }

    /**
     * Relies on getNoLicensePlate, so an empty plate is shown as the no-plate text rather than
     * left blank.
     */
    public String getLicensePlateText(Context context) {
        return getNoLicensePlate() ? context.getString(R.string.no_licence_plate) : licensePlate;
    }

    public String getTechnicalCertificateNumber() {
        return technicalCertificateNumber;
    }

    public Boolean getNoTechnicalCertificate() {
        return noTechnicalCertificate;
    }

    /**
     * Unlike the plate text, a null flag gives an empty string even when a certificate number is
     * stored. A false flag returns the stored number as it is, which may be null.
     */
    public String getTechnicalCertificateNumberText(Context context)
    {
        if (noTechnicalCertificate!=null)
            return noTechnicalCertificate ? context.getString(R.string.no_certificate_number) : technicalCertificateNumber;
        return "";
    }

    public String getVIN() {
        return VIN;
    }

    public Boolean getContractualService() {
        return contractualService;
    }

    public Boolean getContractualAuthorizedService() {
        return contractualAuthorizedService;
    }

    public void setContractualService(Boolean contractualService) {
        this.contractualService = contractualService;
    }

    public void setContractualAuthorizedService(Boolean contractualAuthorizedService) {
        this.contractualAuthorizedService = contractualAuthorizedService;
    }

    /**
     * For product AP1 there are three outcomes, and the contractual-service flag is checked first,
     * so when both flags are true its text wins. For any other product only that first flag
     * matters. Null flags count as false, because Boolean.TRUE.equals handles null.
     */
    public String getContractualServiceText(Context context, String productCode)
    {
        if ("AP1".equals(productCode)) {
            if (Boolean.TRUE.equals(getContractualService()))
                return context.getString(R.string.smluvni_neznackove);
            else if (Boolean.TRUE.equals(getContractualAuthorizedService()))
                return context.getString(R.string.smluvni_autorizovane_smluvni_neznackove);
            else
                return context.getString(R.string.vsechny_autorizovane_smluvni_neznackove);
        }
        else {
            if (Boolean.TRUE.equals(getContractualService()))
                return context.getString(R.string.pouze_smluvni_opravny);
            else
                return context.getString(R.string.autorizovane_a_smluvni_opravny);
        }
    }

    public Boolean getGaraged() {
        return garaged;
    }

    public void setGaraged(Boolean garaged) {
        this.garaged = garaged;
    }

    /**
     * Null means unanswered and gives an empty string; true and false map to the yes and no
     * resources.
     */
    public String getGaragedText(Context context)
    {
        if (getGaraged()!=null)
            return getGaraged() ? context.getString(R.string.yes_cz) : context.getString(R.string.no_cz);
        return "";
    }



    public String getVehicleType() {
        return vehicleType;
    }

    public String getClientVehiclePrice() {
        return clientVehiclePrice;
    }

    /**
     * Returns the client's price only when the risk's variant entry has GAP set to true and the
     * variant code starts with one of the five listed prefixes. For example, a GAP variant "HP1"
     * returns the price, while a GAP variant with another prefix returns an empty string.
     * variantEntries and the risk's variant are not null-checked here, so both must be non-null.
     */
    public String getClientVehiclePriceText(GwtXmlParInsuranceRisk risk, GwtXmlCodelistEntries variantEntries)
    {
        GwtXmlCodelistEntry entry = variantEntries.getEntryById(risk.variant);
        if (entry!=null) {
            Boolean gap = entry.getBooleanValue("GAP");
            if (gap!=null && gap) {
                if (risk.variant.startsWith("HP")||risk.variant.startsWith("SZ")||risk.variant.startsWith("OV")||risk.variant.startsWith("ZV")||risk.variant.startsWith("VA")) {
                    return clientVehiclePrice;
                }
            }
        }

        return "";
    }

    /**
     * Turns the T separator into a space, parses the result as yyyy-MM-dd HH:mm:ss, and formats it
     * back to the year alone. Text that does not begin with that pattern, such as a bare year,
     * fails to parse and gives null. Trailing text after the pattern is ignored by
     * SimpleDateFormat.parse.
     */
    public Integer getProductionYear() {
        if (productionYear!=null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date d = null;
            String dateStr = productionYear.replace("T", " ");
            try {
                d = format.parse(dateStr);
                if (d != null) {
                    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                    return Integer.parseInt(yearFormat.format(d));
                }
            } catch (ParseException e) {
            }
        }

        return null;
    }

    /**
     * Same parsing as getProductionYear, applied to the first registration date.
     */
    public Integer getFirstRegistrationDateYear() {
        if (firstRegistrationDate!=null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date d = null;
            String dateStr = firstRegistrationDate.replace("T", " ");
            try {
                d = format.parse(dateStr);
                if (d != null) {
                    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                    return Integer.parseInt(yearFormat.format(d));
                }
            } catch (ParseException e) {
            }
        }

        return null;
    }
}
