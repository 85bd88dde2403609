/*
 * Holds a page of vehicle inspections with total and returned counts; only the item list is
 * exposed through a getter.
 */
package cz.pelvoro.pillow.models.car;

import java.util.List;

public class GwtXmlVehicleInspectionList {
    Integer totalEntries;
    Integer returnedEntries;
    List<GwtXmlVehicleInspection> items;

    public List<GwtXmlVehicleInspection> getItems() {
        return items;
    }
}
