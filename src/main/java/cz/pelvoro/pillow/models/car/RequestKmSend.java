/*
 * Holds the body of an odometer submission, built by Km.getRequest with either a plate or a policy
 * id, a possibly null reading and a yyyy-MM-ddTHH:mm:ss date. The constructor is package-private
 * and the class has no getters.
 */
package cz.pelvoro.pillow.models.car;

public class RequestKmSend {

    private Integer odometerReading;
    private String licensePlate;
    private String date;
    private String partyId;
    private String policyId;
	private String location;
	private Documents documents;

    RequestKmSend(String location, Documents documents, String partyId, String policyId, Integer odometerReading, String licensePlate, String date) {
        this.location = location;
        this.documents = documents;
        this.odometerReading = odometerReading;
        this.licensePlate = licensePlate;
        this.date = date;
        this.partyId = partyId;
        this.policyId = policyId;
    }
}
