/*
 * Holds a page of cancellation types plus a total count; only the item list is exposed.
 */
package cz.pelvoro.pillow.models.cancel;

import java.util.List;

public class GwtXmlParCancelTypeList {
    Integer totalEntries;
    List<GwtXmlParCancelType> items;

    public List<GwtXmlParCancelType> getItems() {
        return items;
    }
}
