/*
 * Holds the parameter list of a task definition, which GwtXmlTask.getPolicy scans for POJ_SML.
 */
package cz.pelvoro.pillow.models.workflow;

import java.util.List;

public class ParamBt {
    private List<ParamTask> params;

    public List<ParamTask> getParams() {
        return params;
    }
}
