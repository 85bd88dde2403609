/*
 * Wraps a list of insurance documents; the returned and total entry counts are stored but have no
 * getters.
 */
package cz.pelvoro.pillow.models.policy;

import java.util.List;

public class ResponseInsuranceTerms {
    Integer returnedEntries;
    Integer totalEntries;
    List<InsuranceDocument> items;

    public List<InsuranceDocument> getItems() {
        return items;
    }
}
