/*
 * Holds one policy issue: a code, which GwtXmlParPolicy.getIssuesContains matches against, plus a
 * severity and parameters.
 */
package cz.pelvoro.pillow.models.policycachelist;

import java.util.List;

public class GwtXmlParPolicyIssue {

    String code;

    String severity;

    List<String> parameters;

    public String getCode() {
        return this.code;
    }

    public List<String> getParameters() {
        return this.parameters;
    }
}
