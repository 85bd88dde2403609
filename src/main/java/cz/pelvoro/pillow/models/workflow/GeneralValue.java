/*
 * Carries one parameter value in typed slots, and only the business-entity slot has a getter.
 * GwtXmlWofMessage reads the objId of that entity for its POJ_SML and UKOL lookups.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.models.account.GwtXmlBt;

public class GeneralValue {
    String bigDecimalValue;
    Boolean booleanValue;
    GwtXmlBt btValue;
    String codelistDef;
    String codelistValue;
    String dateValue;
    Integer intValue;
    String stringValue;

    public GwtXmlBt getBtValue() {
        return btValue;
    }
}
