/*
 * Holds the body of a vehicle submission: location, documents, party and policy ids, vehicle type,
 * plate and date. All of them are set once through a package-private constructor and have no
 * getters.
 */
package cz.pelvoro.pillow.models.car;

public class RequestCarSend {

	private String vehicleType;
    private String licensePlate;
    private String date;
    private String partyId;
    private String policyId;
	private String location;
	private Documents documents;

	RequestCarSend(String location, Documents documents, String partyId, String policyId, String vehicleType, String licensePlate, String date) {
        this.location = location;
        this.documents = documents;
        this.vehicleType = vehicleType;
        this.licensePlate = licensePlate;
        this.date = date;
        this.partyId = partyId;
        this.policyId = policyId;
    }
}
