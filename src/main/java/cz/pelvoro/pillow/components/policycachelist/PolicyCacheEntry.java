/*
 * Holds one policy's cached data in two stages. setBasics fills the summary fields from the policy
 * list and clears the detail, and setDetail later adds the name, end date and full policy object.
 * The name, issue and validity queries read from that detail, so before it arrives they see no
 * vehicle, no issues and no cancel date. setLastEvent records where the entry is in loading and
 * immediately notifies the listeners passed in, so every state change reaches observers.
 */
package cz.pelvoro.pillow.components.policycachelist;

import android.text.TextUtils;

import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyIssue;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParReducedPolicy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PolicyCacheEntry {
    /**
     * Loading stage of an entry; READ_FROM_WS_STARTED marks an entry whose detail request is still
     * pending, which the owning list treats as not ready.
     */
    enum LastEvent {
        UPDATED,
        DETAIL_STARTED,
        DETAIL_UPDATED,
        READ_FROM_WS_STARTED,
        NOT_FOUND,
        INVALIDATED
    }

    String id;
    int objId;
    String name;
    String begin;
    String end;
    String state;
    String productCode;
    Boolean myPolicy;
    /**
     * Full detail from the server; null until setDetail or setParPolicy runs, and reset to null by
     * setBasics.
     */
    GwtXmlParPolicy parPolicy = null;

    LastEvent lastEvent;

    /**
     * Resets name, end and parPolicy to null, so an entry refreshed with new basics shows no
     * detail until setDetail runs again.
     */
    public void setBasics(GwtXmlParReducedPolicy pol) {
        objId = pol.getObjId();
        id = pol.getPolicyId();
        myPolicy = true;
        name = null;
        productCode = pol.getProductCode();
        begin = pol.getBegin();
        end = null;
        state = pol.getState();
        parPolicy = null;
    }

    /**
     * Overwrites only the detail-derived fields; id, objId, state, begin and productCode stay as
     * setBasics left them.
     */
    public void setDetail(GwtXmlParPolicy pol) {
        myPolicy = true;
        name = pol.getUserDescription();
        end = pol.getEnd();
        parPolicy = pol;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public void setMyPolicy(Boolean myPolicy) {
        this.myPolicy = myPolicy;
    }

    /**
     * Only product codes starting with "AP" get the vehicle plate appended. For example, name
     * "Car" and plate "XY123" give "Car XY123", while a null name gives " XY123" with a leading
     * space.
     */
    public String getName() {
        String nm = name;
        if (nm == null)
            nm = "";
        // productCode must be non-null here.
        if (productCode.startsWith("AP")) {
            if (parPolicy != null && parPolicy.getVehicle() != null && !TextUtils.isEmpty(parPolicy.getVehicle().getLicensePlate())) {
                nm += " " + parPolicy.getVehicle().getLicensePlate();
            }
        }
        return nm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getObjId() {
        return objId;
    }

    /**
     * Stores the event first so listeners read the new value. It then iterates over a copy, so a
     * listener can add or remove listeners during the callback without disturbing the loop.
     */
    public void setLastEvent(LastEvent lastEvent, List<PolicyCacheList.PolicyCacheListener> listeners) {
        this.lastEvent = lastEvent;
        if (listeners != null) {
            List<PolicyCacheList.PolicyCacheListener> listeners2 = new ArrayList<>(listeners);
            for (PolicyCacheList.PolicyCacheListener l : listeners2) {
                l.onPoliciesChange(this);
            }
        }
    }

    public LastEvent getLastEvent() {
        return lastEvent;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getState() {
        return state;
    }

    public boolean isMyPolicy() {
        return myPolicy;
    }

    public GwtXmlParPolicy getParPolicy() {
        return parPolicy;
    }

    public void setParPolicy(GwtXmlParPolicy parPolicy) {
        this.parPolicy = parPolicy;
    }

    public boolean hasIssues() {
        if (parPolicy != null && parPolicy.getIssues() != null && parPolicy.getIssues().size() > 0)
            return true;
        return false;

    }

    /**
     * Returns false when there is no detail or the issue list is empty. Otherwise it returns true
     * on the first issue whose code equals the argument; code must be non-null.
     */
    public boolean hasIssue(String code) {
        boolean res = false;
        if (hasIssues()) {
            for (GwtXmlParPolicyIssue is : parPolicy.getIssues()) {
                if (code.equals(is.getCode())) {
                    res = true;
                    break;
                }
            }

        }
        return res;
    }

    /**
     * Counts issues without the non-empty check, so an empty list gives 0, the same as no detail.
     */
    public int getIssuesCount() {
        if (parPolicy != null && parPolicy.getIssues() != null) {
            return parPolicy.getIssues().size();
        }
        return 0;
    }

    /**
     * State "P" is treated as an offer.
     */
    public boolean isOffer() {
        return getState().equals("P");
    }

    /**
     * State "A" is always valid. State "S" is valid only while the cancel effect date is still in
     * the future, and every other state is invalid.
     */
    public boolean isPolicyValid() {
        Date cen = null;
        try {
            if (getParPolicy() != null && getParPolicy().getCancelEffectDate() != null) {
                // The server date uses 'T' between date and time; replacing it with a space
                // matches the "yyyy-MM-dd HH:mm:ss" pattern.
                String cet = getParPolicy().getCancelEffectDate().replace('T', ' ');
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                cen = sdf.parse(cet);
            }
        } catch (ParseException e) {

        }
        if (getState().equals("A") || (getState().equals("S") && cen != null && cen.after(new Date()))) {
            return true;
        }
        return false;
    }
}
