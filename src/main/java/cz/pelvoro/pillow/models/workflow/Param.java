/*
 * Pairs a definition code, such as POJ_SML or UKOL, with its typed value; GwtXmlWofMessage
 * inspects both.
 */
package cz.pelvoro.pillow.models.workflow;

public class Param {
    String defCode;
    GeneralValue generalValue;

    public String getDefCode() {
        return defCode;
    }

    public GeneralValue getGeneralValue() {
        return generalValue;
    }
}
