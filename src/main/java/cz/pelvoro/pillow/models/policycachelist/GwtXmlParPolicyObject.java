/*
 * Holds a kind string with its list of insurance risks, both exposed only through getters.
 */
package cz.pelvoro.pillow.models.policycachelist;

import java.util.List;

public class GwtXmlParPolicyObject {

    String kind;
    List<GwtXmlParInsuranceRisk> risks;

    public String getKind() {
        return this.kind;
    }

    public List<GwtXmlParInsuranceRisk> getRisks() {
        return this.risks;
    }
}
