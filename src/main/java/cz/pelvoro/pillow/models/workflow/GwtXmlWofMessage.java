/*
 * Models a workflow message with its sender, recipient, documents and a list of typed parameters.
 * The lookups find the first POJ_SML or UKOL parameter and read the objId of its entity value. The
 * policy objId then keys the PolicyCacheList singleton, and hasPolicy and hasUkol are null checks
 * on those lookups.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;

import java.util.List;

public class GwtXmlWofMessage {
    String created;
    List<GwtXmlDocument> documents;
    int objId;
    String recipientAbbr;
    int recipientObjId;
    String senderAbbr;
    int senderObjId;
    String state;
    String subject;
    String text;
    /**
     * Scanned in list order by getPolicyObjId and getUkolId, which treat null as having no
     * parameters.
     */
    List<Param> param;

    public String getSubject() {
        return subject;
    }

    public String getCreated() {
        return created;
    }

    public String getText() {
        return text;
    }

    public int getObjId() {
        return objId;
    }

    public void setDocuments(List<GwtXmlDocument> documents) {
        this.documents = documents;
    }

    public List<GwtXmlDocument> getDocuments() {
        return documents;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * True when a parameter coded POJ_SML with an entity value exists.
     */
    public boolean hasPolicy() {
        return getPolicyObjId() != null;
    }

    /**
     * The first POJ_SML parameter decides and its entity objId is returned. Returns null when
     * param is null, holds no such code, or that parameter has no value or entity.
     */
    public Integer getPolicyObjId() {
        if (param != null) {
            for (Param p : param) {
                if ("POJ_SML".equals(p.getDefCode())) {
                    if (p.getGeneralValue() == null || p.getGeneralValue().getBtValue() == null) {
                        return null;
                    }
                    return p.getGeneralValue().getBtValue().getObjId();
                }
            }
        }
        return null;
    }

    public boolean hasUkol() {
        return getUkolId() != null;
    }

    /**
     * Unlike getPolicyObjId, this skips a UKOL parameter that lacks a value or entity and keeps
     * scanning, so a later UKOL parameter can still supply the id. The objId comes back as decimal
     * text; for example, 42 becomes "42".
     */
    public String getUkolId() {
        if (param != null) {
            for (Param p : param) {
                if ("UKOL".equals(p.getDefCode())) {
                    if (p.getGeneralValue() != null && p.getGeneralValue().getBtValue() != null) {
                        return Integer.toString(p.getGeneralValue().getBtValue().getObjId());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when there is no policy objId. Otherwise the cache lookup runs, and an
     * uninitialized cache throws NotInitializedException to the caller.
     */
    public PolicyCacheEntry getPolicy() throws NotInitializedException {
        Integer objId = getPolicyObjId();
        if (objId != null) {
            return PolicyCacheList.getInstance().get(objId);
        }
        return null;
    }
}
