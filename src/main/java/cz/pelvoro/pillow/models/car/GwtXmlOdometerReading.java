/*
 * Holds one recorded odometer reading with its state, location, km value and timestamps, and turns
 * the raw values into display text. getKmText groups digits with spaces, while the two text
 * getters for timestamps reformat them and fall back to an empty string on null or unparsable
 * input.
 */
package cz.pelvoro.pillow.models.car;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlOdometerReading {
	Integer objId;
	String state;
	String completed;
	String photo;

	Double latitude;
	Double longitude;
	String begin;
	String end;
	Integer km;
	String created;

	/**
	 * Starts from the default locale's number format but substitutes symbols whose grouping
	 * separator is a space, so 123456 becomes 123 456.
	 */
	public String getKmText() {
		DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
		otherSymbols.setGroupingSeparator(' ');
		DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
		format.setDecimalFormatSymbols(otherSymbols);
		return format.format(km);
	}

	public Integer getKm() {
		return km;
	}

	public String getState() {
		return state;
	}

	public String getCompleted() {
		return completed;
	}

	/**
	 * Every T is replaced with a space so the yyyy-MM-dd HH:mm:ss pattern matches. The value is
	 * then printed as dd.MM.yyyy HH:mm, which drops the seconds.
	 */
	public String getCompletedText() {
		if (this.completed != null) {
			String temp = this.completed.replace("T", " ");
			SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				Date d = parserSDF.parse(temp);
				if (d != null) {
					DateFormat frm = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
					return frm.format(d);
				}
			} catch (ParseException ignore) {
			}
		}
		return "";
	}

	public Integer getObjId() {
		return objId;
	}

	public void setPhoto(String filename) {
		this.photo = filename;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCreated() {
		return created;
	}

	/**
	 * Performs the same conversion as getCompletedText, applied to created.
	 */
	public String getCreatedText() {
		if (this.created != null) {
			String temp = this.created.replace("T", " ");
			SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				Date d = parserSDF.parse(temp);
				if (d != null) {
					DateFormat frm = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
					return frm.format(d);
				}
			} catch (ParseException ignore) {
			}
		}
		return "";
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
