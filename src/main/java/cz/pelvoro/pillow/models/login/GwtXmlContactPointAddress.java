/*
 * Carries a postal address as contact data, built from separate street, house number,
 * municipality, postcode and country values.
 */
package cz.pelvoro.pillow.models.login;

import android.text.TextUtils;

public class GwtXmlContactPointAddress {
    GwtXmlCodelistEntry country;
    String houseNr, district, street, post, postCode, municipality;

    /**
     * The two house numbers are joined with a slash, for example "12" and "5" give "12/5". If only
     * one is given it is used alone, and if neither is given the result is an empty string.
     */
    public GwtXmlContactPointAddress(String street, String cisloPopisne, String cisloOrientacni, String obec, String psc, String code){
        if(!TextUtils.isEmpty(cisloPopisne) && !TextUtils.isEmpty(cisloOrientacni)){
            this.houseNr = cisloPopisne +"/"+cisloOrientacni;
        } else if(!TextUtils.isEmpty(cisloPopisne)){
            this.houseNr = cisloPopisne;
        } else if(!TextUtils.isEmpty(cisloOrientacni)){
            this.houseNr = cisloOrientacni;
        } else {
            this.houseNr = "";
        }
        this.street = street;
        this.municipality = obec;
        this.postCode = psc;
        this.country = new GwtXmlCodelistEntry(code);
    }

    /**
     * The result spans two lines: street and house number, then post and postcode.
     */
    public String getOneLineAddress(){
        return street + " " + houseNr + "\n"+post+", "+postCode;
    }

}
