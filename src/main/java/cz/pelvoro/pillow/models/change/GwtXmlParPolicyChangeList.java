package cz.pelvoro.pillow.models.change;

import java.util.List;

public class GwtXmlParPolicyChangeList {

    List<GwtXmlParPolicyChange> items;

    public enum WhatToDo {
        NOTHING, // do nothing, nothing can be edited
        CREATE_CHANGE, // create change dialog for default user
        CONTINUE_CHANGE, // get new change and continue in change for same user
        SHOW_WAIT, // only show wait dialog and nothing more
        SHOW_WAIT_OR_CONTINUE, // show my change and show wait and button "continue"
        REJECT_AND_CREATE_CHANGE, // show my negotiating of license pl and show wait and button "continue"
    }

    public List<GwtXmlParPolicyChange> getItems() {
        return this.items;
    }

    /**
     * Returns the only pending change when it belongs to relatedBtId and is not an object change.
     * Returns null for an empty list, for several changes, or for a change that does not match.
     */
    public GwtXmlParPolicyChange getMyOtherChange(int relatedBtId) {

        if (this.items == null || this.items.size() != 1) {
            return null;
        }

        // The comparison unboxes btResponsibleObjId, so that field must be non-null.
        if ((relatedBtId == this.items.get(0).getBtResponsibleObjId()) && !this.items.get(0).getType().equals("POLICY_OBJECT_CH_REQ")) {
            return this.items.get(0);
        }

        return null;
    }

    /**
     * Order matters. An empty list means a new change can be created. Several changes, or one
     * belonging to another user, only wait. A single own change picks between the continue
     * variants.
     */
    public WhatToDo whatToDo(int relatedBtId) {
        if (this.items == null || this.items.size() == 0) {
            return WhatToDo.CREATE_CHANGE;
        }

        if (this.items.size() > 1) {
            return WhatToDo.SHOW_WAIT;
        }

        if (this.items.size() == 1 && (relatedBtId != this.items.get(0).getBtResponsibleObjId())) {
            return WhatToDo.SHOW_WAIT;
        }

        if (this.items.size() == 1 && (relatedBtId == this.items.get(0).getBtResponsibleObjId()) && !this.items.get(0).getType().equals("POLICY_CHANGE_REQ")) {
            return WhatToDo.SHOW_WAIT_OR_CONTINUE;
        }

        // Checked after the non-POLICY_CHANGE_REQ case, so only a plain change request reaches
        // this point.
        if (this.items.size() == 1 && (relatedBtId == this.items.get(0).getBtResponsibleObjId()) && this.items.get(0).getType().equals("POLICY_CHANGE_REQ")) {
            return WhatToDo.CONTINUE_CHANGE;
        }

        if (this.items.size() == 1 && (relatedBtId == this.items.get(0).getBtResponsibleObjId()) && this.items.get(0).getType().equals("POLICY_LIC_PL_CH_REQ")) {
            return WhatToDo.REJECT_AND_CREATE_CHANGE;
        }

        return WhatToDo.NOTHING;
    }
}
