package cz.pelvoro.pillow.models.car;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vehicle inspection (car photos sent for a policy) as listed by the server. photo and
 * beginOfInsurance are filled in by the app: the downloaded thumbnail path and whether this is
 * the earliest inspection of the policy.
 */
public class GwtXmlVehicleInspection {
	Integer objId;
	String state;
	String completed;
	Double latitude;
	Double longitude;

	String photo;
	boolean beginOfInsurance;

	public Integer getObjId() {
		return objId;
	}

	public String getState() {
		return state;
	}

	public String getCompleted() {
		return completed;
	}

	/**
	 * completed ("yyyy-MM-ddTHH:mm:ss", device time zone) in ms; 0 when missing or unparsable.
	 */
	public long getCompletedMillis() {
		Date date = parseCompleted();
		return date != null ? date.getTime() : 0;
	}

	/**
	 * completed as dd.MM.yyyy HH:mm, or "" when missing or unparsable.
	 */
	public String getCompletedText() {
		Date date = parseCompleted();
		return date != null ? new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date) : "";
	}

	private Date parseCompleted() {
		if (completed == null) return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(completed.replace("T", " "));
		} catch (ParseException e) {
			return null;
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isBeginOfInsurance() {
		return beginOfInsurance;
	}

	public void setBeginOfInsurance(boolean beginOfInsurance) {
		this.beginOfInsurance = beginOfInsurance;
	}
}
