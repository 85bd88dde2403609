/*
 * Holds a phone contact made of a dialling-code entry, a number and a type.
 */
package cz.pelvoro.pillow.models.login;

public class GwtXmlContactPointPhone {
    GwtXmlCodelistEntry msc;
    String type, number, line;
    GwtXmlCodelistEntry country;

    public GwtXmlContactPointPhone(String code, String cislo){
        // Every plus sign becomes "00" for the entry id while the code keeps its original form, so
        // "+420" gives the id "00420" and the code "+420". The type is always set to "U".
        String id = code.replaceAll("\\+","00");
        this.msc = new GwtXmlCodelistEntry(id, code);
        this.number = cislo;
        this.type = "U";
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public GwtXmlCodelistEntry getMsc() {
        return msc;
    }
}
