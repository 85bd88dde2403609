/*
 * Holds an operator as read back from the server: its codes, names, ids and phone, address and
 * email contact points. Only a part of the fields have getters.
 */
package cz.pelvoro.pillow.models.login;

public class GwtXmlOperator {
    String code, login, name, organizationalUnitCode, organizationalUnitAbbr, defaultInsuranceAgent, type, displayName, surname, givenName;
    int objId, objVersion, partyObjId;
    GwtXmlContactPointPhone phone;
    GwtXmlContactPointAddress address;
    GwtXmlContactPointEmail email;
    boolean isMale;

    public String getCode() {
        return code;
    }

    public GwtXmlContactPointEmail getEmail(){
        return email;
    }

    public String getType() {
        return type;
    }

    public int getPartyObjId() {
        return partyObjId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLogin(){
        return login;
    }

    public int getObjId() {
        return objId;
    }

    public GwtXmlContactPointPhone getPhone() {
        return phone;
    }
}
