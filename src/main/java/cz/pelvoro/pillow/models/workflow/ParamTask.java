/*
 * Holds one task-definition parameter: kod is compared with POJ_SML, and entita supplies the objId
 * for the policy cache lookup.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.models.account.GwtXmlBt;

public class ParamTask {
    GwtXmlBt entita;
    String kod;

    public String getKod() {
        return kod;
    }

    public GwtXmlBt getEntita() {
        return entita;
    }
}
