/*
 * Holds a short operator record: an id, a login, a code and a type.
 */
package cz.pelvoro.pillow.models.login;

public class GwtXmlOperatorInfo {
    Integer objId;
    String login, code, type;

    public String getLogin() {
        return login;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
