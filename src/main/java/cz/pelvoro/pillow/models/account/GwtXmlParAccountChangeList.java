/*
 * Wraps the list of account changes with returned and total entry counts; only the changes list is
 * exposed.
 */
package cz.pelvoro.pillow.models.account;

import java.util.List;

public class GwtXmlParAccountChangeList {
    Integer returnedEntries;
    Integer totalEntries;
    List<GwtXmlParAccountChange> changes;

    public List<GwtXmlParAccountChange> getChanges() {
        return changes;
    }
}
