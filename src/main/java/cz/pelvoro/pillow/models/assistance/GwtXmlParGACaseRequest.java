package cz.pelvoro.pillow.models.assistance;

/**
 * Request for a global assistance case: the policy, the position (decimal degrees with a "."
 * separator), its accuracy in metres, a phone number and the case type ("2" send location, "3"
 * call me back).
 */
public class GwtXmlParGACaseRequest {

	String policyId;
	String latitude;
	String longitude;
	Integer positionAccuracy;
	String phone;
	String type;

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setPositionAccuracy(int positionAccuracy) {
		this.positionAccuracy = positionAccuracy;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(String type) {
		this.type = type;
	}
}
