/*
 * Collects the user's position, an optional policy and a callback phone number, and posts them as
 * an assistance case of type location or callback. onCreate reads the type, starts an operator
 * lookup to prefill the phone, and keeps the progress layout up until the base class delivers
 * onLocation. onLocation shows the coordinates and starts reverse geocoding. Vehicle choice uses a
 * NumberPicker in a bottom sheet: index 0 is "other vehicle" and the rest are valid AP1 policies,
 * with selectedVehicle holding the index and policyId the chosen policy. Sending, failures and
 * retries go through DoneActivity screens, whose results onActivityResult dispatches by request
 * code.
 */
package cz.pelvoro.pillow.activities.assistance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.car.LocationActivity;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.assistance.GwtXmlParGACase;
import cz.pelvoro.pillow.models.assistance.GwtXmlParGACaseRequest;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineLocationActivity extends LocationActivity implements PolicyCacheList.PolicyCacheListener {

    /**
     * Values sent as the request's type and used to pick titles; TYPE_LOCATION is also the
     * fallback when the intent has no type.
     */
    public static final String TYPE_LOCATION = "2";
    public static final String TYPE_CALLBACK = "3";

    /**
     * Intent extra key, written by newIntent and read back in onCreate.
     */
    private static final String TYPE = "type";

    @BindView(R.id.online_location_coordinators) TextView textCoordinators;
    @BindView(R.id.online_location_phone) TextView textPhone;
    @BindView(R.id.online_location_place) TextView textPlace;
    @BindView(R.id.online_location_policy) TextView textPolicy;
    @BindView(R.id.online_location_vehicle) TextView textVehicle;
    @BindView(R.id.wheel_wheel) NumberPicker wheel;
    @BindView(R.id.wheel_complete) TextView wheelComplete;
    @BindView(R.id.online_location_progress_layout) LinearLayout layoutProgress;
    @BindView(R.id.online_location_progress_text) TextView textProgress;
    @BindView(R.id.wheel_bottom_sheet) LinearLayout assistanceBottomSheet;
    @BindView(R.id.online_location_layout) ScrollView layoutSend;

    /**
     * Expanded by showWhat and hidden by either the confirm or the cancel button.
     */
    private BottomSheetBehavior sheetBehavior;

    private String type = TYPE_LOCATION;

    /**
     * Request codes that onActivityResult matches to store a new phone, retry the location, close
     * the screen or return to the form.
     */
    public static final int REQUEST_PHONE = 100;
    private static final int REQUEST_FAIL_LOCATION = 103;
    private static final int REQUEST_FAIL_CLOSE = 104;
    private static final int REQUEST_FAIL_SEND = 105;

    /**
     * Filled by the operator lookup or by AssistancePhoneActivity's "phone" extra; null until one
     * of them succeeds, and sent as is.
     */
    private String phone;
    /**
     * Picker index: 0 means "other vehicle", n means entry n-1 of the valid policy list; reused as
     * the wheel's starting value.
     */
    private int selectedVehicle = 0;
    /**
     * Null means no policy is chosen, and the request is then sent without one.
     */
    private String policyId;

    /**
     * Callers pass TYPE_LOCATION or TYPE_CALLBACK; any other string gets the callback title in
     * onCreate.
     */
    public static Intent newIntent(Context context, String type) {
        Intent intent = new Intent(context, OnlineLocationActivity.class);
        intent.putExtra(TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_location);
        ButterKnife.bind(this);

        locationNeeded = true;

        sheetBehavior = BottomSheetBehavior.from(assistanceBottomSheet);

        // A missing extra falls back to TYPE_LOCATION; any other non-null value gets the callback
        // title.
        type = getIntent().getStringExtra(TYPE);
        if (type == null)
            type = TYPE_LOCATION;
        setTitle(type.equals(TYPE_LOCATION) ? R.string.send_location_cz : R.string.let_callback);

        // The lookup is asynchronous, so the phone field may fill in after the form is already
        // visible.
        getOperator(Prefs.getRestUid(this));
        // Paired with removeListener in onDestroy.
        PolicyCacheList.getInstance().addListener(this);

        // The form stays hidden behind the progress layout until onLocation delivers a position.
        layoutProgress.setVisibility(View.VISIBLE);
        layoutSend.setVisibility(View.GONE);

        // Exactly one valid AP1 policy is preselected as picker index 1. A null result (cache not
        // initialized) or any other count leaves policyId null and the index at 0.
        List<PolicyCacheEntry> validPolicies = getMyPolicies();
        if (validPolicies != null && validPolicies.size() == 1) {
            selectedVehicle = 1;
            policyId = validPolicies.get(0).getId();
            textVehicle.setText(validPolicies.get(0).getName());
            textPolicy.setText(policyId);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the singleton cache from holding on to a destroyed
        // activity.
        PolicyCacheList.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onLocation(Location location) {
        // Only the first fix is used; further updates are stopped.
        stopLocation();
        locationEnabled = false;
        // Display only, so the default locale decides the separator; for example, 50.0874512 shows
        // as "50.087451", or with a comma in a locale that uses one.
        DecimalFormat df = new DecimalFormat("0.000000");
        String coords = df.format(location.getLatitude()) + ", " + df.format(location.getLongitude());
        textCoordinators.setText(coords);
        // Geocoding runs off the main thread, so the place text can arrive after the form is
        // shown, or not at all.
        new OnlineLocationActivity.AddressTask(this).execute(location);

        layoutProgress.setVisibility(View.GONE);
        layoutSend.setVisibility(View.VISIBLE);
    }

    // Valid policies with product code AP1; null if the policy cache is not initialized.
    private List<PolicyCacheEntry> getMyPolicies() {
        PolicyCacheList instance = PolicyCacheList.getInstance();
        List<PolicyCacheEntry> valid = new ArrayList<>();
        try {
            // keys() throws NotInitializedException when the cache is not ready, which becomes
            // null. An initialized cache with no matching policy returns an empty list instead.
            Iterable<PolicyCacheEntry> keys = instance.keys();
            for (PolicyCacheEntry ce : keys) {
                if (ce.isPolicyValid() &&
                        "AP1".equals(ce.getProductCode())) {
                    valid.add(ce);
                }
            }

            return valid;
        } catch (NotInitializedException ex) {
            return null;
        }
    }

    @Override
    protected void onLocationFail(int reason) {
        // Reasons 2 and 3 offer a settings button that restarts the search in place. Any other
        // reason opens DoneActivity, where only reason 1 gets a retry button and
        // REQUEST_FAIL_LOCATION; every other reason closes via REQUEST_FAIL_CLOSE.
        if (reason == 3 || reason == 2) {
            new AlertDialog.Builder(OnlineLocationActivity.this).setTitle(R.string.error)
                .setMessage(R.string.error_gps)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    locationEnabled = true;
                    layoutProgress.setVisibility(View.VISIBLE);
                    textProgress.setText(R.string.searching_location);
                    layoutSend.setVisibility(View.GONE);
                    startLocation();
                })
                .setNegativeButton(R.string.ok, (dialog, which) -> finish())
                .setCancelable(true)
                .setOnCancelListener((dialog) -> finish())
                .show();
        } else {
            // "3" is the same value as TYPE_CALLBACK.
            int title = type.equals("3") ? R.string.let_call : R.string.send_location;
            int resultCode = reason == 1 ? REQUEST_FAIL_LOCATION : REQUEST_FAIL_CLOSE;
            startActivityForResult(DoneActivity.newIntent(this, title, R.drawable.ic_check_no_big,
                    R.string.error_location, 0, reason == 1 ? R.string.retry :
                    R.string.close), resultCode);
        }
    }

    @OnClick(R.id.online_location_send)
    public void onlineLocationSend() {
        layoutProgress.setVisibility(View.VISIBLE);
        // Only the spinner shows while sending; both response paths make the text visible again.
        textProgress.setVisibility(View.GONE);
        GwtXmlParGACaseRequest req = new GwtXmlParGACaseRequest();
        // US symbols with a forced '.' keep the server format independent of the device locale,
        // and "#0" keeps a leading zero: 0.5 becomes "0.500000" and 14.4206712 becomes
        // "14.420671".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("#0.000000", symbols);
        String longitude = df.format(getLocation().getLongitude());
        String latitude = df.format(getLocation().getLatitude());
        req.setPolicyId(policyId);
        req.setLatitude(latitude);
        req.setLongitude(longitude);
        // The accuracy is truncated toward zero, so 12.8 is sent as 12.
        req.setPositionAccuracy((int)getLocation().getAccuracy());
        req.setPhone(phone);
        req.setType(type);

        Api.getService(this).sendGlobalAssistanceCase(Prefs.getRestUid(this), req).enqueue(new Callback<GwtXmlParGACase>() {
            @Override
            public void onResponse(Call<GwtXmlParGACase> call, Response<GwtXmlParGACase> response) {
                layoutProgress.setVisibility(View.GONE);
                textProgress.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    GwtXmlParGACase parGACase = response.body();
                    // finish() only schedules the close, so the success screen still starts, and
                    // going back from it does not return here.
                    setResult(RESULT_OK);
                    finish();
                    int title = type.equals(TYPE_CALLBACK) ? R.string.let_call : R.string.send_location;
                    int subtitle = type.equals(TYPE_CALLBACK) ? R.string.complete : R.string.sent;
                    int description = type.equals(TYPE_CALLBACK) ? R.string.we_will_call : R.string.location_sent;
                    startActivity(DoneActivity.newIntent(OnlineLocationActivity.this,
                            title, R.drawable.ic_check_ok_big, subtitle, description, R.string.understand));
                } else {
                    // Non-2xx responses take the same path as network failures.
                    sendFail();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParGACase> call, Throwable t) {
                layoutProgress.setVisibility(View.GONE);
                textProgress.setVisibility(View.VISIBLE);
                sendFail();
            }
        });
    }

    /**
     * The failure screen is started for a result; whatever it returns, REQUEST_FAIL_SEND brings
     * the form back so the user can send again.
     */
    private void sendFail() {
        startActivityForResult(DoneActivity.newIntent(OnlineLocationActivity.this,
                type.equals(TYPE_CALLBACK) ? R.string.let_call : R.string.send_location, R.drawable.ic_check_no_big,
                R.string.error_send_location, 0, R.string.cont), REQUEST_FAIL_SEND);
    }

    private void getOperator(String restUid) {
        Api.getService(this).getOperator(restUid).enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                if (response.isSuccessful()) {
                    GwtXmlOperator operator = response.body();
                    if (operator != null && operator.getPhone() != null) {
                        // The prefix code and the number are joined with no separator: "420" and
                        // "123456789" give "420123456789".
                        phone = operator.getPhone().getMsc().getSclCode() + operator.getPhone().getNumber();
                        textPhone.setText(phone);
                    }
                }
            }

            // Lookup failures are ignored, and the phone keeps its current value.
            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {

            }
        });
    }

    @OnClick(R.id.online_location_vehicle_layout)
    public void what() {
        // A null list means the policy cache is not initialized and shows an error. An empty list
        // still opens the picker, with only "other vehicle".
        List<PolicyCacheEntry> validPolicies = getMyPolicies();
        if (validPolicies != null) {
            showWhat(validPolicies);
        } else {
            UIUtils.showError(this, R.string.error, R.string.error_policy_not_initialized);
        }
    }

    private void showWhat(final List<PolicyCacheEntry> validPolicies) {

        List<String> l = new ArrayList<>();
        l.add(getString(R.string.other_vehicle));

        for (PolicyCacheEntry policy : validPolicies) {
            l.add(policy.getName() + " (" + policy.getId() + ")");
        }
        // Labels are cleared first and set last, so the picker never holds a label array shorter
        // than its range while the bounds change.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(l.size() - 1);
        wheel.setValue(selectedVehicle);
        wheel.setDisplayedValues(l.toArray(new String[0]));

        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The listener is replaced on each call and captures this call's list, so wheel index n
        // maps to validPolicies.get(n - 1) of the list that was shown.
        wheelComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wheel.getValue() != 0) {
                    // With labels [other, A (1), B (2)], value 2 selects validPolicies.get(1),
                    // which is B.
                    PolicyCacheEntry policy = validPolicies.get(wheel.getValue() - 1);
                    policyId = policy.getId();
                    textVehicle.setText(policy.getName());
                    textPolicy.setText(policyId);
                } else {
                    // "Other vehicle" clears the policy, so the request goes out with a null
                    // policyId.
                    policyId = null;
                    textVehicle.setText("");
                    textPolicy.setText("");
                }
                selectedVehicle = wheel.getValue();
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    @OnClick(R.id.wheel_cancel)
    void wheelCancel() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.online_location_phone_layout)
    void phone() {
        // Passes the current phone, which may still be null; the edited value comes back under
        // REQUEST_PHONE.
        startActivityForResult(AssistancePhoneActivity.newIntent(this, phone), REQUEST_PHONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data replaces the phone; a cancelled edit keeps the old one.
        if (requestCode == REQUEST_PHONE && resultCode == RESULT_OK && data != null) {
            phone = data.getStringExtra("phone");
            textPhone.setText(phone);
        } else if (requestCode == REQUEST_FAIL_LOCATION) {
            // RESULT_OK is the retry button: location is re-enabled and the progress shown again.
            // Any other result closes the screen.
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
        } else if (requestCode == REQUEST_FAIL_SEND) {
            // Every result restores the form, and the progress text is reset for a later location
            // search.
            layoutProgress.setVisibility(View.GONE);
            textProgress.setText(R.string.searching_location);
            layoutSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cache events are not acted on; the policy list is read fresh each time the picker opens.
     */
    @Override
    public void onPoliciesInitStarted() {

    }

    @Override
    public void onPoliciesInitFinished() {

    }

    @Override
    public void onPoliciesChange(PolicyCacheEntry entry) {

    }

    /**
     * An inner class, so it can reach textPlace and isFinishing of the enclosing activity.
     */
    private class AddressTask extends AsyncTask<Location, Void, String> {
        private Context context;
        private AddressTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Location... params) {
            Location loc = new Location(params[0]);
            Geocoder coder = new Geocoder(context, Locale.getDefault());
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            List<Address> address;
            try {
                // Asks for at most one match. An IOException falls through to null, which leaves
                // the place text unchanged.
                address = coder.getFromLocation(latitude, longitude, 1);
                if (address != null && address.size() > 0) {
                    Address addr = address.get(0);
                    if (addr.getMaxAddressLineIndex() >= 0) {
                        String fullAddress = addr.getAddressLine(0);
                        // Drops a trailing country: "Street 1, City, Country" with country
                        // "Country" becomes "Street 1, City".
                        if (fullAddress.endsWith(", " + addr.getCountryName())) {
                            int index = fullAddress.lastIndexOf(", " + addr.getCountryName());
                            return fullAddress.substring(0, index);
                        }
                        return fullAddress;
                    }
                }
            } catch (IOException e) { //ignore
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips null results and activities already finishing, so the view is not touched
            // after close.
            if (result != null && !isFinishing()) {
                textPlace.setText(result);
            }
        }
    }
}
