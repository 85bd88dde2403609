/*
 * Finds the device's position once and lets the user send it by SMS to a number taken from
 * resources, with the type extra choosing the screen title and a code inside the message. The base
 * class calls onLocation with a fix or onLocationFail with an error code. A fix swaps the progress
 * layout for a preview and a send button. An error opens a dialog or a DoneActivity screen.
 * sendSms builds a semicolon-separated message through getSmsText and opens the messaging app, and
 * onActivityResult routes the returning screens to retry, restore the send layout or finish.
 */
package cz.pelvoro.pillow.activities.assistance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.car.LocationActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SendLocationActivity extends LocationActivity {

    /**
     * Values for the type extra. A missing extra reads as TYPE_SEND. The title and failure label
     * check for TYPE_CALL while the message code checks for TYPE_SEND, so an unknown value such as
     * 2 gets the send title but the same message code as TYPE_CALL.
     */
    public static final int TYPE_SEND = 0;
    public static final int TYPE_CALL = 1;

    private static final int REQUEST_SMS_SEND_PERMISSION = 102;
    /**
     * Codes 103 and 104 go to DoneActivity from onLocationFail and 105 to the messaging app from
     * sendSms; onActivityResult tells the returning screens apart by them.
     */
    private static final int REQUEST_FAIL_LOCATION = 103;
    private static final int REQUEST_FAIL_CLOSE = 104;
    private static final int REQUEST_SMS_SEND = 105;
    private static final int REQUEST_FAIL_SMS = 106;

    /**
     * Extra key written by newIntent and read once in onCreate.
     */
    private static final String TYPE = "type";

    private int type;

    @BindView(R.id.send_location_progress_layout)
    LinearLayout layoutProgress;
    @BindView(R.id.send_location_progress_text)
    TextView textProgress;
    @BindView(R.id.send_location_send_layout)
    LinearLayout layoutSend;
    @BindView(R.id.send_location_send)
    Button buttonSend;
    @BindView(R.id.send_location_send_text)
    TextView textSend;

    /**
     * Builds the intent that starts this screen; type should be TYPE_SEND or TYPE_CALL.
     */
    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, SendLocationActivity.class);
        intent.putExtra(TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_location);
        ButterKnife.bind(this);

        // Base-class flag set before any fix arrives and cleared again in onLocation once one
        // does.
        locationNeeded = true;

        type = getIntent().getIntExtra(TYPE, TYPE_SEND);
        setTitle(type == TYPE_CALL ? R.string.let_call : R.string.send_location);
    }

    @Override
    protected void onLocation(Location location) {
        // Stops updates after the first fix and clears both base-class flags, then switches from
        // the progress layout to the send layout.
        stopLocation();
        locationEnabled = false;
        locationNeeded = false;
        layoutProgress.setVisibility(View.GONE);
        layoutSend.setVisibility(View.VISIBLE);
        // The preview uses the device locale's decimal separator, so on a Czech device a latitude
        // of 50.0875 shows as 50,087500; getSmsText formats the numbers again with a fixed dot.
        // The #0 prefix keeps a leading zero, so an accuracy of 0.4 shows as 0.4, not .4.
        DecimalFormat format = new DecimalFormat("#0.000000");
        String longitude = format.format(location.getLongitude());
        String latitude = format.format(location.getLatitude());
        format = new DecimalFormat("#0.0");
        String accuracy = format.format(location.getAccuracy());
        // The placeholders %1, %2 and %3 are filled by plain text replacement, not String.format,
        // so the resource must contain them literally.
        textSend.setText(getString(R.string.send_sms_text).replace("%1", latitude).replace("%2", longitude).replace("%3", accuracy));
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
    }

    private void sendSms() {
        // Starts the default messaging app for a result, addressed to the resource number and
        // prefilled with the body, so that its return reaches onActivityResult.
        Uri uri = Uri.parse("smsto:" + getString(R.string.assistance_sms_number_cz));
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // Reads the location through the base class's getLocation() rather than the Location
        // passed to onLocation.
        smsIntent.putExtra("sms_body", getSmsText(getLocation()));
        smsIntent.putExtra("exit_on_sent", true);
        startActivityForResult(smsIntent, REQUEST_SMS_SEND);
    }

    private String getSmsText(Location location) {
        // Fixed US symbols keep '.' as the separator whatever the device locale is.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat("#0.000000", symbols);
        String longitude = format.format(location.getLongitude());
        String latitude = format.format(location.getLatitude());
        format = new DecimalFormat("#0.0", symbols);
        String accuracy = format.format(location.getAccuracy());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The time is written in UTC, with the space replaced by T, as yyyy-MM-ddTHH:mm:ss.
        String date = dateFormat.format(new Date()).replace(" ", "T");
        String type = this.type == TYPE_SEND ? "POL" : "ZAD";
        // Fields are split by ';': a version tag, then latitude and longitude joined by a comma,
        // then accuracy, eight empty fields, the time and the type code, with a trailing ';'. For
        // 50.0875, 14.4213 and an accuracy of 12.34 the message starts
        // PILLOW.1;50.087500,14.421300;12.3; and eight more semicolons come before the time.
        return "PILLOW.1;" + latitude + "," + longitude + ";" + accuracy + ";;;;;;;;;" + date + ";" + type + ";";
    }

    @Override
    protected void onLocationFail(int error) {
        // errors 2 and 3 offer the location settings, 1 allows a retry, others close
        if (error == 3 || error == 2) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_gps)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-enables location, puts the progress layout back and restarts the
                            // search in place.
                            locationEnabled = true;
                            layoutProgress.setVisibility(View.VISIBLE);
                            textProgress.setText(R.string.searching_location);
                            layoutSend.setVisibility(View.GONE);
                            startLocation();
                        }
                    })
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK and cancelling the dialog both close the screen.
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
        } else {
            // The title matches the one chosen in onCreate. Error 1 gets a retry button and
            // REQUEST_FAIL_LOCATION. Every other error here, for example 4, gets a close button
            // and REQUEST_FAIL_CLOSE, which then finishes.
            int desc = type == TYPE_CALL ? R.string.let_call : R.string.send_location;
            int code = error == 1 ? REQUEST_FAIL_LOCATION : REQUEST_FAIL_CLOSE;
            startActivityForResult(DoneActivity.newIntent(this,
                    desc,
                    R.drawable.ic_check_no_big,
                    R.string.error_location,
                    0,
                    error == 1 ? R.string.retry : R.string.close),
                    code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A retry confirmed with RESULT_OK re-enables location and shows the progress layout
        // again. Any other result, such as backing out of DoneActivity, finishes.
        if (requestCode == REQUEST_FAIL_LOCATION) {
            if (resultCode == RESULT_OK) {
                locationEnabled = true;
                layoutProgress.setVisibility(View.VISIBLE);
                textProgress.setText(R.string.searching_location);
                layoutSend.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_FAIL_CLOSE) {
            finish();
        } else if (requestCode == REQUEST_FAIL_SMS) {
            // Brings the send layout back so the user can try sending again.
            layoutProgress.setVisibility(View.GONE);
            textProgress.setText(R.string.searching_location);
            layoutSend.setVisibility(View.VISIBLE);
        } else if (requestCode == REQUEST_SMS_SEND) {
            // Finishes for any result code the messaging app returns.
            finish();
        }
    }
}
