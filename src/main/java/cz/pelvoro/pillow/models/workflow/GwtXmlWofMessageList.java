/*
 * Holds one page of messages with the total count. returnedEntries is kept but has no getter, and
 * items stays null when none were set.
 */
package cz.pelvoro.pillow.models.workflow;

import java.util.List;

public class GwtXmlWofMessageList {
    int returnedEntries;
    List<GwtXmlWofMessage> items;
    int totalEntries;

    public List<GwtXmlWofMessage> getItems() {
        return items;
    }

    public int getTotalEntries() {
        return totalEntries;
    }
}
