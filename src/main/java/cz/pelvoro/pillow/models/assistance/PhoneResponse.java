/*
 * Carries a single type string, with a getter and no setter.
 */
package cz.pelvoro.pillow.models.assistance;

public class PhoneResponse {
	String type;
	
	public String getType() {
		return type;
	}
}
