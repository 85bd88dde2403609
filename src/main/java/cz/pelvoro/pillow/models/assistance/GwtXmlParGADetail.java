/*
 * Holds the time estimates, tracking link and processing notes of one case detail. It also formats
 * the estimated arrival time as hour and minutes.
 */
package cz.pelvoro.pillow.models.assistance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParGADetail {
	String estimatedArrivalTime;
	String estimatedCompletionTime;
	String trackingHttpLink;
	String processingNotes;
	
	public String getEstimateArrivalTime() {
		return estimatedArrivalTime;
	}
	
	public void setEstimateArrivalTime(String estimatedArrivalTime) {
		this.estimatedArrivalTime=estimatedArrivalTime;
	}
	
	public String getTrackingHttpLink() {
		return trackingHttpLink;
	}

	public void setTrackingHttpLink(String trackingLink) {
		this.trackingHttpLink=trackingLink;
	}
	
	/**
	 * Takes characters 11 to 18 of the timestamp, the HH:mm:ss part after a ten-character date and
	 * one separator, and shows them as H:mm, so 08:05:00 becomes 8:05. The result is empty when no
	 * time is set or parsing fails. A value shorter than 19 characters makes substring throw.
	 */
	public String getEstimateArrivalTimeText() {
		String result="";
		if (estimatedArrivalTime != null) {
			SimpleDateFormat dbFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			topLabel: try {
				Date date = dbFormat.parse(estimatedArrivalTime.substring(11,19));
				SimpleDateFormat viewFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
				result = viewFormat.format(date);
				break topLabel;
			} catch (ParseException e) {
				break topLabel;
			}		
		}		
		return result; 		
	}
}
