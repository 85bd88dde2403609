/*
 * Read-only holder for an agent's phone, email, abbreviation and numeric id, plus a superior's
 * abbreviation and id. There are no setters, so only code in this package or reflection can assign
 * the fields.
 */
package cz.pelvoro.pillow.models.policy;

public class GwtXmlParPolicyAgent {
    String phone;
    String email;
    String agentAbbr;
    Integer agentObjId;
    Integer superiorObjId;
    String superiorAbbr;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAgentAbbr() {
        return agentAbbr;
    }

    public Integer getAgentObjId() {
        return agentObjId;
    }

    public Integer getSuperiorObjId() {
        return superiorObjId;
    }

    public String getSuperiorAbbr() {
        return superiorAbbr;
    }
}
