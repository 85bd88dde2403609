/*
 * One page of reduced policies: the items, plus totalEntries and returnedEntries counts, exposed
 * only through getters.
 */
package cz.pelvoro.pillow.models.policycachelist;

import java.util.List;

public class GwtXmlParReducedPolicyList {
    Integer totalEntries;
    Integer returnedEntries;
    List<GwtXmlParReducedPolicy> items;

    public List<GwtXmlParReducedPolicy> getItems() {
        return items;
    }

    public Integer getReturnedEntries() {
        return returnedEntries;
    }

    public Integer getTotalEntries() {
        return totalEntries;
    }

}
