/*
 * Builds an operator-creation request step by step. The constructor sets the email, id, party type
 * and insurance company. The setters add the auth codes, login, password, name with phone, and
 * address. The getters expose the login, names, phone, address and the displayName and objId
 * values.
 */
package cz.pelvoro.pillow.models.login;

import cz.pelvoro.pillow.models.address.GwtXmlParAddress;

public class GwtXmlCreateOperator {

    /**
     * displayName and objId are only read here, never set by this class.
     */
    String email, id, insuranceCompany, partyType, authCodeSms, authCodeEmail, forename, surname, companyName, login, displayName, password;
    GwtXmlContactPointPhone phone;
    GwtXmlContactPointAddress address;
    int objId;

    public GwtXmlCreateOperator(String email, String id, String partyType, String insuranceCompany){
        this.email = email;
        this.id = id;
        this.partyType = partyType;
        this.insuranceCompany = insuranceCompany;
    }

    public void setAuthCodeEmail(String authCodeEmail) {
        this.authCodeEmail = authCodeEmail;
    }

    public void setAuthCodeSms(String authCodeSms) {
        this.authCodeSms = authCodeSms;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The msc argument becomes the phone's dialling code and passes through
     * GwtXmlContactPointPhone's plus-to-00 conversion for its id.
     */
    public void setNamePhone(String forename, String surname, String companyName, String msc, String phone){
        this.phone = new GwtXmlContactPointPhone(msc, phone);
        this.forename = forename;
        this.surname = surname;
        this.companyName = companyName;
    }

    /**
     * The land registry number is passed as the first house number and the house number as the
     * second, so they are joined as "land/house". The city becomes the municipality and the zip
     * code the postcode.
     */
    public void setAddress(GwtXmlParAddress address){
        this.address = new GwtXmlContactPointAddress(address.getStreet(),address.getLandRegistryNumber(),address.getHouseNumber(), address.getCity(), address.getZipCode(), address.getCountry());
    }

    public void setAddress(String street, String cisloPopisne, String cisloOrientacni, String obec, String psc, String country){
        this.address = new GwtXmlContactPointAddress(street,cisloPopisne,cisloOrientacni,obec,psc, country);
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getForename() {
        return forename;
    }

    public String getSurname() {
        return surname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getObjId() {
        return objId;
    }


    public GwtXmlContactPointPhone getPhone() {
        return phone;
    }

    public GwtXmlContactPointAddress getAddress() {
        return address;
    }
}
