/*
 * Holds a page of odometer readings with total and returned counts; only the item list has a
 * getter.
 */
package cz.pelvoro.pillow.models.car;

import java.util.List;

public class GwtXmlOdometerReadingList {

	List<GwtXmlOdometerReading> items;
    Integer totalEntries;
    Integer returnedEntries;

	public List<GwtXmlOdometerReading> getItems() {
		return items;
	}
}
