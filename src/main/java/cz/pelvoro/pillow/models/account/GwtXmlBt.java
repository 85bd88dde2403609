/*
 * Holds a name plus the idTridy and objId identifiers that the constructor sets. getObjId unboxes
 * objId, so it throws if objId is null.
 */
package cz.pelvoro.pillow.models.account;

public class GwtXmlBt {
    String name;
    Integer idTridy;

    public int getObjId() {
        return objId;
    }

    Integer objId;

    public Integer getIdTridy() {
        return idTridy;
    }

    public GwtXmlBt(int idTridy, int objId) {
        this.idTridy = idTridy;
        this.objId = objId;
    }

    public String getName() {
        return name;
    }
}
