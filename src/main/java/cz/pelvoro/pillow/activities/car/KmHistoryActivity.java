/*
 * Shows one odometer reading that arrives as JSON in the launching intent. The screen shows the
 * sent text, the kilometre value and the photo, plus a description built from the photo's EXIF
 * date and, when coordinates exist, the resolved address and the raw coordinates. newIntent
 * serialises the reading with Gson and onCreate deserialises it into the same class, so the two
 * must stay in step. The address lookup is posted to a Handler and runs after onCreate has
 * returned.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.car.GwtXmlOdometerReading;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.ImageUtils;

public class KmHistoryActivity extends LoginBaseActivity {

    /**
     * Extra key shared by newIntent and onCreate.
     */
    private static final String ODOMETER_READING = "odometer_reading";

    @BindView(R.id.km_history_photo)
    ImageView imagePhoto;
    @BindView(R.id.km_history_sent)
    TextView textSent;
    @BindView(R.id.km_history_state)
    TextView textState;
    @BindView(R.id.km_history_desc)
    TextView textDesc;
    /**
     * Set only inside the posted runnable, after the address lookup has run.
     */
    String address;

    public static Intent newIntent(Context context, GwtXmlOdometerReading odometerReading) {
        Intent intent = new Intent(context, KmHistoryActivity.class);
        intent.putExtra(ODOMETER_READING, new Gson().toJson(odometerReading));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_km_history);
        ButterKnife.bind(this);

        // Depends on the extra written by newIntent; it holds the reading serialised with Gson.
        GwtXmlOdometerReading odometerReading = new Gson().fromJson(getIntent().getStringExtra(ODOMETER_READING), GwtXmlOdometerReading.class);

        textSent.setText(odometerReading.getCompletedText());
        textState.setText(odometerReading.getKmText() + " km");

        String text = "";

        // The description opens with a date sentence only when the EXIF date is non-empty. For
        // example, a date value d yields the text "photo_date_is d." followed by a newline;
        // otherwise the text stays empty.
        String date = ImageUtils.getExifDateTime(odometerReading.getPhoto());
        if (!TextUtils.isEmpty(date)) {
            text = getString(R.string.photo_date_is) + " " + date + ".\n";
        }
        textDesc.setText(text);
        ImageUtils.loadImage(imagePhoto, odometerReading.getPhoto(), 0);

        // Both coordinates are required. If either is null, the description keeps only the date
        // part.
        if (odometerReading.getLatitude() != null && odometerReading.getLongitude() != null) {
            final Location location = new Location("");
            location.setLatitude(odometerReading.getLatitude());
            location.setLongitude(odometerReading.getLongitude());
            // Copied into a final local so the runnable can append to the date text.
            final String textFinal = text;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Skips the lookup and the UI update when the activity is already closing by
                    // the time the posted task runs.
                    if (!isFinishing()) {
                        address = ApiUtils.getAddress(KmHistoryActivity.this, location);
                        // The address line is appended after the date text, then the coordinates
                        // in longitude, latitude order.
                        textDesc.setText(textFinal + KmHistoryActivity.this.getString(R.string.photo_address) + " " + address + ".\n" +
                                KmHistoryActivity.this.getString(R.string.photo_location) + " " + Double.toString(location.getLongitude()) + ", " + Double.toString(location.getLatitude()));
                    }
                }
            });
        }
    }

}
