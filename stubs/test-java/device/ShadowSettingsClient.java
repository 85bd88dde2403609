// Device stand-in (test shadow): Google Play services' location settings check, absent under Robolectric;
// it answers from the platform providers' on/off state (Robolectric's ShadowLocationManager).
package device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for Google Play services' location settings check (play-services-location 21.3.0, the class that
 * {@code LocationServices.getSettingsClient} builds). It answers from Robolectric's ShadowLocationManager: success
 * while the GPS or network provider is on, otherwise a resolvable RESOLUTION_REQUIRED that opens the location
 * settings; {@link #statusCode} forces another status (e.g. SETTINGS_CHANGE_UNAVAILABLE).
 */
@Implements(className = "com.google.android.gms.internal.location.zzda", isInAndroidSdk = false)
public class ShadowSettingsClient {

    /** When set, the check fails with this status code. */
    public static Integer statusCode;

    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        int code = statusCode != null ? statusCode
                : gps || network ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        if (code == LocationSettingsStatusCodes.SUCCESS) {
            LocationSettingsStates states = new LocationSettingsStates(gps, network, false, true, true, false);
            return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
        }
        if (code == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(new Status(code, "RESOLUTION_REQUIRED", settings)));
        }
        return Tasks.forException(new ApiException(new Status(code)));
    }

    @Resetter
    public static void reset() {
        statusCode = null;
    }
}
