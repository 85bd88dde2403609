/*
 * Stores one odometer entry as a Sugar ORM record and turns it into an upload. Setters fill the
 * fields, and getErrors checks that the plate or policy id, rc, km and photo are all present.
 * getRequest then builds a RequestKmSend, and getPhotoBodies builds the multipart photo part. The
 * sent flag marks an uploaded entry, and getNotSendCount counts the stored entries that lack it.
 */
package cz.pelvoro.pillow.models.car;

import android.content.Context;
import android.text.TextUtils;

import com.orm.SugarRecord;

import cz.pelvoro.pillow.R;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Km extends SugarRecord implements Serializable {

    private String spz;
    private String rc;
    private String km;
    private Double latitude;
    private Double longitude;
    private String address;
    private String photo;
    /**
     * Stays false until setSent is called; getNotSendCount counts the records where it is still
     * false.
     */
    private boolean sent = false;
    private boolean trueFill = false;
    /**
     * Selects the identifier: true ties the entry to the plate in spz, and false ties it to
     * policyId. Both getRequest and getErrors branch on this flag.
     */
    private boolean haveSpz = true;
    private String policyId;

    /**
     * Holds epoch milliseconds and stays null until setDateTime runs. Both date getters and
     * getRequest read it, so it must be set before they are called.
     */
    private Long dateTime = null;

    public Km() {
    }

    /**
     * Typed shortcut for SugarRecord.findById with this class.
     */
    public static Km findById(long id) {
        return (findById(Km.class, id));
    }

    public boolean isTrueFill() {
        return trueFill;
    }

    public void setTrueFill(boolean trueFill) {
		this.trueFill = trueFill;
	}

    public Long getDateTime() {
        return dateTime;
    }

    /**
     * Uses d.M.yyyy H:mm with no zero padding, so 9:05 prints as 9:05; getDateTimeTimestamp pads
     * every field instead.
     */
    public String getDateTimeText() {
        Date date = new Date();
        date.setTime(dateTime);
        DateFormat format = new SimpleDateFormat("d.M.yyyy H:mm", Locale.getDefault());
        return format.format(date);
    }

    public String getDateTimeTimestamp() {
        Date date = new Date();
        date.setTime(dateTime);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

	public String getSpz() {
		return spz;
	}

	public void setSpz(String spz) {
		this.spz = spz;
	}

	public String getRc() {
		return rc;
	}

	public void setRc(String rc) {
		this.rc = rc;
	}

	/**
	 * Maps a null km to an empty string.
	 */
	public String getKm() {
        if (km == null) {
            return "";
        }
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public Boolean wasSent() {
        return sent;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

    public Boolean getHaveSpz() {
        return haveSpz;
    }

    public void setHaveSpz(Boolean haveSpz) {
        this.haveSpz = haveSpz;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setDateTime(long time) {
		this.dateTime = time;
	}

	public String getPhoto() {
        return photo;
    }

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public RequestKmSend getRequest(Context context, Document document) {
		// Longitude comes first, so longitude 14.42 and latitude 50.08 give "14.42, 50.08"; null
		// coordinates print as the text null.
		String location = longitude + ", " + latitude;
		String partyId = this.rc;
		// Only one identifier is sent: with haveSpz true the plate goes out and policyId is null,
		// and otherwise the reverse.
		String licensePlate = this.haveSpz ? this.spz : null;
        String policyId = this.haveSpz ? null : this.policyId;
        Integer odometerReading = null;
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
        // as "12 500", so odometerReading stays null instead of failing the request.
        try {
            odometerReading = Integer.parseInt(this.km);
        } catch (NumberFormatException nfe) {
            //kilometers are not filled
        }

        List<Document> docs = new ArrayList<>();
        // A null document gives an empty list, so the request always carries a non-null Documents.
        if (document != null) {
            docs.add(document);
        }
        Documents documents = new Documents(docs);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        // This local dateTime shadows the field. The two substrings replace the space at index 10
        // with T, so 2 9:05:00 style text becomes yyyy-MM-ddTHH:mm:ss, for example ...-07 09:05:00
        // turning into ...-07T09:05:00.
        String dateTime = format.format(cal.getTime());
        String odometerReadingTime = dateTime.substring(0, 10) + "T" + dateTime.substring(11);
        return new RequestKmSend(location, documents, partyId, policyId, odometerReading, licensePlate, odometerReadingTime);
    }

    /**
     * Returns "" when everything is filled; otherwise one message per missing item, separated by
     * newlines. The vehicle check requires the plate when haveSpz is true, otherwise the policy id.
     */
    public String getErrors(Context context) {
        StringBuilder sb = new StringBuilder("");
        // Only the identifier chosen by haveSpz is checked; for example, with haveSpz false, an
        // empty spz and a filled policyId pass this check.
        if (haveSpz ? TextUtils.isEmpty(spz) : TextUtils.isEmpty(policyId)) {
            sb.append(context.getString(R.string.error_spz));
        }
        if (TextUtils.isEmpty(rc)) {
            // A newline is added only before the second and later messages, so the result never
            // starts or ends with one.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(context.getString(R.string.error_rc));
        }
        if (TextUtils.isEmpty(km)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(context.getString(R.string.error_km));
        }
        if (TextUtils.isEmpty(photo)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(context.getString(R.string.error_photo_km));
        }
        return sb.toString();
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Loads every Km row and filters in memory, so the cost grows with the size of the table.
     */
    public static int getNotSendCount() {
        int kms = 0;
        for (Km km : listAll(Km.class)) {
            if (!km.wasSent()) {
                kms++;
            }
        }
        return kms;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public boolean wasSaved() {
		// Sugar assigns the id when the record is saved, so a null id means this record was never
		// stored.
		return getId() != null;
	}

	/**
	 * Looks up the photo by name in the app's private files directory and adds one image/jpeg part
	 * only when the file exists, so a missing file gives an empty list. The form field and the
	 * file name are both odometer_0.jpg.
	 */
	public List<MultipartBody.Part> getPhotoBodies(Context context) {

		List<MultipartBody.Part> photos = new ArrayList<>();

		File file1 = new File(context.getFilesDir(), photo);
		if (file1.exists()) {
            RequestBody requestFile1 = RequestBody.create(MediaType.parse("image/jpeg"), file1);
			MultipartBody.Part part = MultipartBody.Part.createFormData("odometer_0" + ".jpg",
					"odometer_0" + ".jpg", requestFile1);
			photos.add(part);
        }
		return photos;
	}
}
