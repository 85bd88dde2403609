/*
 * One issue raised on a policy change request: the policy plus code, parameters, path and severity
 * strings. Only the policy has accessors.
 */
package cz.pelvoro.pillow.models.change;

import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;

public class GwtXmlParPolicyChangeRequestIssue {

    GwtXmlParPolicy policy;
    String code;
    String parameters;
    String path;
    String severity;

    public GwtXmlParPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(GwtXmlParPolicy policy) {
        this.policy = policy;
    }

}
