/*
 * Read-only record of one pending policy change, holding its type, state, objId, btObjId and
 * btResponsibleObjId; the class itself never assigns these fields.
 */
package cz.pelvoro.pillow.models.change;

public class GwtXmlParPolicyChange {

    String type;   // POLICY_CHANGE_REQ, POLICY_OBJECT_CH_REQ, POLICY_LIC_PL_CH_REQ
    String state;
    Integer objId;
    Integer btObjId;
    Integer btResponsibleObjId;

    public Integer getBtResponsibleObjId() {
        return btResponsibleObjId;
    }

    public String getType() {
        return this.type;
    }

    public String getState() {
        return this.state;
    }

    public Integer getObjId() {
        return this.objId;
    }

    public Integer getBtObjId() {
        return this.btObjId;
    }
}
