/*
 * Wraps a list of GwtXmlBt items with entry counts; only the item list is exposed.
 */
package cz.pelvoro.pillow.models.account;

import java.util.List;

public class GwtXmlBtList {
    List<GwtXmlBt> items;
    Integer totalEntries;
    Integer returnedEntries;

    public List<GwtXmlBt> getItems() {
        return items;
    }
}
