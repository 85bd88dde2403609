// Device stand-in (test shadow): Google Play services' fused location client, absent under Robolectric;
// location updates come from the platform LocationManager (Robolectric's ShadowLocationManager).
package device;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Google Play services' fused location provider (play-services-location 21.3.0, whose client
 * {@code LocationServices.getFusedLocationProviderClient} builds is the class named below; re-check it with javap
 * on an upgrade). Without Play services every call fails with ApiException 17; here location updates come from
 * the platform's GPS provider, i.e. from Robolectric's ShadowLocationManager ({@code simulateLocation}).
 * Use with {@code @Config(shadows = {ShadowFusedLocationClient.class, ShadowSettingsClient.class})}.
 */
@Implements(className = "com.google.android.gms.internal.location.zzbi", isInAndroidSdk = false)
public class ShadowFusedLocationClient {

    private static final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener listener =
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    @Resetter
    public static void reset() {
        listeners.clear();
    }
}
