/*
 * Holds one page of codelist entries together with total and returned counts. Entries are found by
 * id or by a keyed string value through a linear scan of the list.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;

import java.util.List;

public class GwtXmlCodelistEntries {
    List<GwtXmlCodelistEntry> entry;
    Integer totalEntries;
    Integer returnedEntries;

    public List<GwtXmlCodelistEntry> getEntry() {
        return entry;
    }

    /**
     * Returns the first entry in list order whose id equals the argument, or null when the list is
     * null or nothing matches.
     */
    public GwtXmlCodelistEntry getEntryById(String id) {
        if (entry != null) {
            for (GwtXmlCodelistEntry se: entry) {
                if (se.getId().equals(id)) return se;
            }
        }
        return null;
    }

    /**
     * Compares each entry's string stored under key with value. It returns the first match in list
     * order, or null when the list is null or nothing matches.
     */
    public GwtXmlCodelistEntry getEntryByStringValue(String key, String value) {
        if (entry != null) {
            for (GwtXmlCodelistEntry se: entry) {
                if (se.getStringValue(key).equals(value)) return se;
            }
        }
        return null;
    }

    public Integer getTotalEntries() {
        return totalEntries;
    }

    public Integer getReturnedEntries() {
        return returnedEntries;
    }

    public void setEntry(List<GwtXmlCodelistEntry> entry) {
        this.entry = entry;
    }
}
