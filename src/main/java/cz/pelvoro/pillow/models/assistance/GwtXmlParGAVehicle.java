/*
 * Holds only the text description of a vehicle attached to a case.
 */
package cz.pelvoro.pillow.models.assistance;

public class GwtXmlParGAVehicle {
	
	String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description=description;
	}
}
