/*
 * Holds the ParamBt whose parameter list GwtXmlTask.getPolicy searches.
 */
package cz.pelvoro.pillow.models.workflow;

public class DefTask {
    private ParamBt paramBt;

    public ParamBt getParamBt() {
        return paramBt;
    }
}
