/*
 * Carries one case record: a policy id, vehicle name, creation timestamp, state, a detail object
 * and an assistant vehicle. getPolicy resolves the policy id through the PolicyCacheList
 * singleton. getHours and getCreatedText parse the created timestamp. The tracking link lives on
 * the detail object, which setTrackingHttpLink creates when it is missing.
 */
package cz.pelvoro.pillow.models.assistance;

import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParGACase {
	Integer objId;
	String policyId;	
	String vehicleName;
	String created;
	String state;
	GwtXmlParGADetail detail;
	GwtXmlParGAVehicle assistentVehicle;
	String caseInternalId;

	public String getCreated() {		
		return created;
	}
	
	/**
	 * Returns null both when no policyId is set and when the cache throws NotInitializedException,
	 * so callers cannot tell the two cases apart.
	 */
	public PolicyCacheEntry getPolicy() {
		if (policyId != null) {
			try {
				return PolicyCacheList.getInstance().get(policyId);
			} catch (NotInitializedException e) {
				return null;
			}
		} else {
			return null;
		}
	}
	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId=policyId;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName=vehicleName;
	}
	
	public String getTrackingHttpLink() {
		return detail != null ? detail.getTrackingHttpLink() : null;
	}

	/**
	 * Creates the detail lazily so a link can be stored before any detail exists;
	 * getTrackingHttpLink returns null until then.
	 */
	public void setTrackingHttpLink(String trackingLink) {
		if (detail == null) {
			detail = new GwtXmlParGADetail();
		}
		detail.setTrackingHttpLink(trackingLink);
	}

	/**
	 * Counts whole hours since created. The 'T' between date and time is replaced by a space so
	 * ISO-style text fits the space-separated pattern. Parsing uses the default locale and time
	 * zone. Returns null when created is null or cannot be parsed.
	 */
	public Integer getHours() {
		if (created == null) {
			return null;
		}
		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date = dbFormat.parse(created.replace('T', ' '));
			Date current = new Date();
			long diff = current.getTime() - date.getTime();
			// Integer division truncates, so a case created 90 minutes ago gives 1. A created time
			// in the future gives a negative or zero value.
			return (int)(diff / (1000*60*60));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Reformats the first ten characters (the yyyy-MM-dd part) as d.M.yyyy, which drops leading
	 * zeros from day and month. The result stays empty when created is null or fails to parse. A
	 * created value shorter than ten characters makes substring throw.
	 */
	public String getCreatedText() {
		String result="";
		
		if (created != null) {
			SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			topLabel: try {
				Date date = dbFormat.parse(created.substring(0, 10));
				SimpleDateFormat viewFormat = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
				result = viewFormat.format(date);
				break topLabel;
			} catch (ParseException e) {
				break topLabel;
			}		
		}		
		return result; 
	}
	
	public void setCreated(String created) {
		this.created=created;
	}

	public GwtXmlParGADetail getDetail() {
		return detail;
	}
	
	public GwtXmlParGAVehicle getAssistantVehicle() {
		return assistentVehicle;
	}
	
	public void setAssistantVehicle(GwtXmlParGAVehicle v) {
		this.assistentVehicle=v;
	}

	public Integer getObjId() {
		return objId;
	}
			
}
