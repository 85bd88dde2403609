/*
 * Wraps a cancellation request together with optional extra data: an odometer reading, three
 * document lists and a codelist entry set through setWhyLeave. The wrapped request is fixed at
 * construction, the extras are set one by one, and isAllNull reports whether none of them was set.
 */
package cz.pelvoro.pillow.models.cancel;

import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;

import java.util.List;

public class GwtXmlParCancelRequestSTR {
	GwtXmlParCancelRequest common;
	Integer odometerReading;
	List<GwtXmlDocument> protocols;
	List<GwtXmlDocument> technicalCertificates;
	List<GwtXmlDocument> odometerPhotos;
	GwtXmlCodelistEntry whyLeave;

	public GwtXmlParCancelRequestSTR(GwtXmlParCancelRequest common) {
		this.common = common;
	}

	public void setOdometerReading(Integer reading) {
		this.odometerReading = reading;
	}

	public void setOdometerPhotos(List<GwtXmlDocument> photos) {
		this.odometerPhotos = photos;
	}

	public void setProtocols(List<GwtXmlDocument> protocols) {
		this.protocols = protocols;
	}

	public void setTechnicalCertificates(List<GwtXmlDocument> technicalCertificates) {
		this.technicalCertificates = technicalCertificates;
	}

	public void setWhyLeave(GwtXmlCodelistEntry simpleSelect) {
		this.whyLeave = simpleSelect;
	}

	public GwtXmlParCancelRequest getCommon() {
		return common;
	}

	/**
	 * Returns true only when all five extra fields are null. The wrapped request is not checked,
	 * so a wrapper holding only a request returns true, and an empty list counts as set.
	 */
	public boolean isAllNull() {
		return technicalCertificates == null && odometerPhotos == null && odometerReading == null && whyLeave == null && protocols == null;
	}
}
