/*
 * Shows a past vehicle inspection for viewing. onCreate builds an empty Car of the policy's
 * vehicle type, sets its position and the inspection photo's date, and hands it to a
 * CarHistoryAdapter. getDocuments then lists the inspection's documents from the server and calls
 * getPhoto for each wanted file. Each download is written to a temp file, stored in the matching
 * photo slot of the shared car field, and the list is redrawn. The address for the inspection
 * position is looked up afterwards in a posted task. The activity finishes at once if the policy
 * cache is not ready or the vehicle type is not one of the four handled codes.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.adapters.car.CarHistoryAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.GwtXmlVehicleInspection;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.ImageUtils;
import cz.pelvoro.pillow.utils.Prefs;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarHistoryActivity extends BaseActivity implements CarHistoryAdapter.CarHistoryListener {
    private static final String POLICY_ID = "policy_id";
    private static final String VEHICLE_INSPECTION = "vehicle_inspection";

    @BindView(R.id.car_history_recycler)
    RecyclerView recycler;

    /**
     * Created in onCreate and filled in place by every photo download and by the address task; the
     * adapter shows this same object.
     */
    private Car car;

    public static Intent newIntent(Context context, String policyId, GwtXmlVehicleInspection vehicleInspection) {
        Intent intent = new Intent(context, CarHistoryActivity.class);
        // The inspection travels as a JSON string, which onCreate parses back with Gson.
        intent.putExtra(VEHICLE_INSPECTION, new Gson().toJson(vehicleInspection));
        intent.putExtra(POLICY_ID, policyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_history);
        ButterKnife.bind(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        String policyId = getIntent().getStringExtra(POLICY_ID);
        GwtXmlVehicleInspection vehicleInspection = new Gson().fromJson(getIntent().getStringExtra(VEHICLE_INSPECTION), GwtXmlVehicleInspection.class);

        try {
            // Each handled vehicle type code maps to car type 1 to 4; any other code leaves car
            // null, and the activity finishes below.
            switch (PolicyCacheList.getInstance().get(policyId).getParPolicy().getVehicle().getVehicleType()) {
                case "OA": car = new Car(1); break;
                case "OS": car = new Car(2); break;
                case "MO": car = new Car(3); break;
                case "NA": car = new Car(4); break;
            }

            if (car != null) {
                car.setLatitude(vehicleInspection.getLatitude());
                car.setLongitude(vehicleInspection.getLongitude());
                // Cleared so that only photos downloaded for this inspection appear in these
                // lists.
                car.getDamagePhoto().clear();
                car.getExtraPhoto().clear();

                String photoDate = ImageUtils.getExifDateTime(vehicleInspection.getPhoto());

                recycler.setAdapter(new CarHistoryAdapter(car, photoDate, vehicleInspection.isBeginOfInsurance(), this));

                // Downloads start before the address lookup, and their callbacks may arrive in any
                // order.
                getDocuments(policyId, vehicleInspection);

                if (vehicleInspection.getLatitude() != null && vehicleInspection.getLongitude() != null) {
                    Location location = new Location("");
                    location.setLatitude(vehicleInspection.getLatitude());
                    location.setLongitude(vehicleInspection.getLongitude());
                    // A Handler created here posts to the main thread's queue, so the lookup runs
                    // after onCreate returns; the isFinishing check skips it if the activity is
                    // already closing.
                    new Handler().post(() -> {
                        if (!isFinishing()) {
                            String address = ApiUtils.getAddress(this, location);
                            car.setAddress(address);
                            if (recycler.getAdapter() != null) {
                                recycler.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                finish();
            }
        } catch (NotInitializedException e) {
            finish();
        }
    }

    /**
     * Lists the inspection's documents and requests each file that passes the filter. A failed
     * call or an unsuccessful response leaves the photos empty and shows no error.
     */
    private void getDocuments(String policyId, GwtXmlVehicleInspection vehicleInspection) {
        Api.getService(this).getVehicleInspectionDocuments(Prefs.getRestUid(this), policyId, vehicleInspection.getObjId()).enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                if (response.isSuccessful() && !isFinishing()) {
                    GwtXmlDocumentList documentList = response.body();
                    if (documentList != null && documentList.getDocuments() != null) {
                        for (GwtXmlDocument document : documentList.getDocuments()) {
                            String defId = document.getDefId();
                            // i starts at 1 because getPhoto sends it as the file index and reads
                            // the file at i - 1.
                            for (int i = 1; i <= document.getFiles().size(); i ++) {
                                int serialNumber = document.getFiles().get(i - 1).getSerialNumber() - 1;
                                // && binds tighter than ||, so the photo-count limit applies only
                                // to "FOTO_VOZ", and every file of the other four listed kinds is
                                // requested. Example: if getBasicPhotoCount() returns 6, a
                                // "FOTO_VOZ" file with serial number 7 gives index 6 and is
                                // skipped, while serial number 6 gives index 5 and is fetched.
                                if ("FOTO_VOZ".equals(defId) && serialNumber < car.getBasicPhotoCount() || "FOTO_ZVL".equals(defId) || "FOTO_POSK".equals(defId) ||
                                        "FOTO_TP".equals(defId) || "FOTO_GAR".equals(defId)) {
                                    getPhoto(policyId, vehicleInspection, document, i);
                                }
                            }
                        }
                    }
                }
            }

            @Override public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {

            }
        });
    }

    /**
     * Downloads file j of the document in "MEDIUM" size and files it into the car by document
     * kind; nothing is requested once the activity is finishing.
     */
    private void getPhoto(String policyId, GwtXmlVehicleInspection vehicleInspection, GwtXmlDocument document, int j) {
        if (!isFinishing()) {
            String vehicleInspectionURI = "par/policies/" + policyId + "/vehicleInspections/" + vehicleInspection.getObjId();
            Api.getService(this).getFile(Prefs.getRestUid(this), vehicleInspectionURI, document.getObjId(), j, "MEDIUM").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            byte[] bytes = response.body().bytes();
                            // The temp file takes its name and type from the document's first
                            // file, whatever j is.
                            String path = FileUtils.bytesToTemp(CarHistoryActivity.this, bytes, document.getFiles().get(0).getFileName(), document.getFiles().get(0).getFileType());
                            // "FOTO_VOZ" goes to the basic photo at serial number minus one,
                            // rechecked against the count. "FOTO_ZVL" and "FOTO_POSK" append to
                            // the extra and damage lists in arrival order. "FOTO_TP" serials 1 and
                            // 2 set the two certificate photos, and other serials are dropped.
                            // "FOTO_GAR" sets the garage photo.
                            if ("FOTO_VOZ".equals(document.getDefId())) {
                                int serialNumber = document.getFiles().get(j - 1).getSerialNumber() - 1;
                                if (serialNumber < car.getBasicPhotoCount()) {
                                    car.setPhoto(serialNumber, path);
                                }
                            } else if ("FOTO_ZVL".equals(document.getDefId())) {
                                car.getExtraPhoto().add(path);
                            } else if ("FOTO_POSK".equals(document.getDefId())) {
                                car.getDamagePhoto().add(path);
                            } else if ("FOTO_TP".equals(document.getDefId())) {
                                if (document.getFiles().get(j - 1).getSerialNumber() == 1) car.setCertificate1Photo(path);
                                else if (document.getFiles().get(j - 1).getSerialNumber() == 2) car.setCertificate2Photo(path);
                            } else if ("FOTO_GAR".equals(document.getDefId())) {
                                car.setGaragePhoto(path);
                            }
                            // Redraws the whole list after each file, since any row may have
                            // changed.
                            if (recycler.getAdapter() != null) {
                                recycler.getAdapter().notifyDataSetChanged();
                            }
                        } catch (IOException e) {
                        }
                    }
                }

                @Override public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void onPhotoClick(int photoNumber) {
        // Car.getPhoto resolves photoNumber; a slot with no downloaded photo gives null, and the
        // click does nothing.
        String photoPath = car.getPhoto(photoNumber);
        if (photoPath != null) {
            File file = new File(photoPath);
            startActivity(DocumentActivity.newIntent(this, file.getName(), "jpg", "image/*", photoPath, file.getName()));
        }
    }
}
