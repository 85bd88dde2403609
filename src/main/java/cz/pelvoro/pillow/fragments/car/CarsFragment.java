/*
 * Lists locally stored cars and, for a policy, its completed vehicle inspections, and starts the
 * flow for adding a car. showHistory() rebuilds the adapter from the local Car store on every
 * resume and on each MessageEvent. With a policy it also chains async calls: fetch inspections,
 * pick one photo document per inspection, download a small image, refresh the adapter. Adding a
 * car needs location and camera permission, then opens CarTypeActivity directly or after a
 * codelist lookup. Swiping a row hands it to the adapter for deletion.
 */
package cz.pelvoro.pillow.fragments.car;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.CarActivity;
import cz.pelvoro.pillow.activities.car.CarHistoryActivity;
import cz.pelvoro.pillow.activities.car.CarTypeActivity;
import cz.pelvoro.pillow.adapters.car.CarsAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.GwtXmlVehicleInspection;
import cz.pelvoro.pillow.models.car.GwtXmlVehicleInspectionList;
import cz.pelvoro.pillow.models.car.MessageEvent;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.DocumentsNotificationUtils;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarsFragment extends BaseFragment implements CarsAdapter.CarsListener {

    public static final String TAG = "CarsFragment";
    /**
     * REQUEST_DETAIL and REQUEST_NEW tag the car detail and new-car activities. REQUEST_PERMISIONS
     * tags the permission request, though onRequestPermissionsResult rechecks the permissions
     * rather than reading the code.
     */
    public static final int REQUEST_DETAIL = 100;
    public static final int REQUEST_NEW = 101;
    public static final int REQUEST_PERMISIONS = 102;

    /**
     * Argument key holding the PolicyCacheList key. Without it, policy stays null and the fragment
     * shows every local car.
     */
    private static final String POLICY_ID = "policy_id";

    @BindView(R.id.cars_recycler) RecyclerView recycler;
    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * Null when no key was passed, the key is not cached or the cache throws
     * NotInitializedException. Null selects the all-cars branch in showHistory and createNew.
     */
    PolicyCacheEntry policy;
    /**
     * Passed to the adapter. It stays true without a policy key or when the cache throws; with a
     * found policy it is true only when its par policy has one of the two issue codes.
     */
    boolean newAvailable = true;

    private List<Car> cars = new ArrayList<>();
    private List<Car> carsHistory = new ArrayList<>();
    private List<GwtXmlVehicleInspection> vehicleInspections = new ArrayList<>();

    public static CarsFragment newInstance() {
        return new CarsFragment();
    }

    public static CarsFragment newInstance(String key) {

        CarsFragment fragment = new CarsFragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cars, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null && getArguments().containsKey(POLICY_ID)) {
            String key = getArguments().getString(POLICY_ID);
            try {
                this.policy = PolicyCacheList.getInstance().get(key);
                // Both the policy and its par policy must be present, so a key that resolves to
                // nothing turns newAvailable false even though it starts true.
                newAvailable = policy != null && policy.getParPolicy() != null
                        && (policy.getParPolicy().getIssuesContains("621251") || policy.getParPolicy().getIssuesContains("621252"));
            } catch (NotInitializedException e) {
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);

        //swipe to delete
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only adapter ItemHolder rows at absolute positions below cars + history + 2 can
                // be swiped; every other row returns 0 directions. Example: 3 unsent cars and 1
                // history car allow ItemHolder rows at positions 0 to 5.
                if (viewHolder instanceof CarsAdapter.ItemHolder && viewHolder.getAbsoluteAdapterPosition() < cars.size() + carsHistory.size() + 2) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                } else {
                    return 0;
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be dragged to a new place, so every move is refused.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                View itemView = holder.itemView;
                TypedValue outValue = new TypedValue();
                // Restores the theme's selectable background, undoing the solid colour that
                // onChildDraw set on the row while it slid.
                getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                itemView.setBackgroundResource(outValue.resourceId);

                CarsAdapter adapter = (CarsAdapter)recycler.getAdapter();
                if (adapter != null) {
                    // The swiped position is handed to the adapter's deleteCarQuestion, which
                    // decides what happens to the row.
                    adapter.deleteCarQuestion(getContext(), holder.getAdapterPosition());
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - itemView.getTop();

                Paint paint = new Paint();
                paint.setColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
                // The strip runs from the row's right edge back by dX, which is negative while the
                // row moves left. As the row slides, the strip widens: dX = -120 on a row ending
                // at 1080 fills 960 to 1080.
                RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(),
                        (float) itemView.getRight(), (float) itemView.getBottom());
                c.drawRect(background, paint);

                Rect mRect = new Rect();
                String text = getString(R.string.delete);
                Paint mPaint = new Paint();
                mPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
                mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.normal_text));
                mPaint.setTextAlign(Paint.Align.RIGHT);
                mPaint.getTextBounds(text, 0, text.length(), mRect);
                // exactCenterY of bounds measured from the baseline is negative, so subtracting it
                // lowers the baseline by half the text height. A 100 px row with text bounds from
                // -30 to 0 puts the baseline 65 px below the top, centring the word.
                float height2 = mRect.exactCenterY();
                float padding = getResources().getDimensionPixelSize(R.dimen.medium);

                // Right alignment anchors the end of the label at padding inside the right edge,
                // so the label sits in the revealed strip.
                c.drawText(getString(R.string.delete), itemView.getRight() - padding, (float)itemView.getTop() + height / 2 - height2, mPaint);
                // An opaque background lets the row, once super translates it, cover the strip and
                // label everywhere except where it has slid away.
                itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));

                // super runs last so the row is moved after the strip and label are drawn beneath
                // it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });
        itemTouchHelper.attachToRecyclerView(recycler);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from the local store on each resume, so it reflects changes made
        // while another screen was in front.
        showHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so onMessageEvent runs on the main thread only
        // between onStart and onStop. EventBus rejects a second registration of the same
        // subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        showHistory();
    }

    /**
     * All three lists and the adapter are replaced each time. Inspections start empty and reach
     * the adapter later through setVehicleInspections, so the list may first render without them.
     */
    public void showHistory() {
        cars = new ArrayList<>();
        carsHistory = new ArrayList<>();
        vehicleInspections = new ArrayList<>();
        if (policy != null) {
            // The licence plate also matches cars saved under another policy id. An empty or
            // missing plate narrows the query to the policy id alone.
            String spz = policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null ?
                    policy.getParPolicy().getVehicle().getLicensePlate() : "";
            if (!TextUtils.isEmpty(spz)) {
                cars = Car.find(Car.class, "sent=0 AND (policy_id=? OR spz=?)", policy.getId(), spz);
            } else {
                cars = Car.find(Car.class, "sent=0 AND (policy_id=?)", policy.getId());
            }
            getVehicleInspections(policy.getId());
        } else {
            // Without a policy, unsent cars fill the main list and sent ones go to the history
            // section.
            cars = Car.find(Car.class, "sent=0");
            //zobrazit v historii
            carsHistory = Car.find(Car.class, "sent=1");
        }
        recycler.setAdapter(new CarsAdapter(cars, carsHistory, vehicleInspections, newAvailable, policy, this));
        DocumentsNotificationUtils.startOrStop(getContext());
    }

    /**
     * Keeps inspections in state U that have a completion time, flags the earliest as the
     * beginning of insurance and hands them to the adapter newest first.
     */
    private void getVehicleInspections(String policyId) {
        Api.getService(getContext()).getVehicleInspections(Prefs.getRestUid(getContext()), policyId)
                .enqueue(new Callback<GwtXmlVehicleInspectionList>() {
                    @Override
                    public void onResponse(Call<GwtXmlVehicleInspectionList> call, Response<GwtXmlVehicleInspectionList> response) {
                        // getContext() is null once the fragment is detached, so late responses
                        // are dropped.
                        if (!response.isSuccessful() || getContext() == null) {
                            return;
                        }
                        GwtXmlVehicleInspectionList vehicleInspectionList = response.body();
                        if (vehicleInspectionList == null) {
                            return;
                        }

                        List<GwtXmlVehicleInspection> inspections = vehicleInspectionList.getItems();
                        List<GwtXmlVehicleInspection> vehicleInspections = new ArrayList<>();
                        if (inspections != null) {
                            // the earliest completed inspection marks the beginning of insurance
                            GwtXmlVehicleInspection earliest = null;
                            for (GwtXmlVehicleInspection vehicleInspection : inspections) {
                                if ("U".equals(vehicleInspection.getState()) && vehicleInspection.getCompleted() != null) {
                                    vehicleInspection.setBeginOfInsurance(false);
                                    vehicleInspections.add(vehicleInspection);
                                    // Each kept inspection starts its own photo request at once,
                                    // even if no adapter is present below. Photos arrive in any
                                    // order and each one refreshes the whole list.
                                    getPhoto(vehicleInspection);
                                    // Strict comparison keeps the first of equal times. Example:
                                    // completion times 100, 300, 200 flag 100, and the sort below
                                    // yields 300, 200, 100.
                                    if (earliest == null || earliest.getCompletedMillis() > vehicleInspection.getCompletedMillis()) {
                                        earliest = vehicleInspection;
                                    }
                                }
                            }
                            if (earliest != null) {
                                earliest.setBeginOfInsurance(true);
                            }
                        }

                        // Results go straight to the current adapter; the vehicleInspections field
                        // stays the empty list that showHistory set.
                        if (recycler.getAdapter() != null) {
                            Collections.sort(vehicleInspections, (o1, o2) ->
                                    Long.compare(o2.getCompletedMillis(), o1.getCompletedMillis()));
                            ((CarsAdapter) recycler.getAdapter()).setVehicleInspections(vehicleInspections);
                        }
                    }

                    @Override
                    public void onFailure(Call<GwtXmlVehicleInspectionList> call, Throwable t) {
                    }
                });
    }

    /**
     * Fetches the inspection's documents and passes on the newest one with def id FOTO_VOZ that
     * has at least one file.
     */
    private void getPhoto(GwtXmlVehicleInspection vehicleInspection) {
        Api.getService(getContext())
                .getVehicleInspectionDocuments(Prefs.getRestUid(getContext()), policy.getId(), vehicleInspection.getObjId())
                .enqueue(new Callback<GwtXmlDocumentList>() {
                    @Override
                    public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                        if (!response.isSuccessful() || getContext() == null) {
                            return;
                        }
                        GwtXmlDocumentList documentList = response.body();
                        if (documentList == null || documentList.getDocuments() == null) {
                            return;
                        }
                        GwtXmlDocument latestDocument = null;
                        for (GwtXmlDocument document : documentList.getDocuments()) {
                            // vzit nejnovejsi, jinak prvni
                            if ("FOTO_VOZ".equals(document.getDefId())) {
                                // The file check sits inside the newer-than test, so a newer
                                // document without files is skipped and the current choice stands.
                                // With equal creation times the first document wins.
                                if (latestDocument == null || document.getCreatedMillis() > latestDocument.getCreatedMillis()) {
                                    if (document.getFiles() != null && document.getFiles().size() > 0) {
                                        latestDocument = document;
                                    }
                                }
                            }
                        }
                        if (latestDocument != null) {
                            setPhoto(vehicleInspection, latestDocument);
                        }
                    }

                    @Override
                    public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                    }
                });
    }

    /**
     * Downloads the first file of the chosen document in SMALL size from the inspection's path. It
     * writes the bytes to a temp file, stores that path on the inspection and redraws the whole
     * list.
     */
    private void setPhoto(GwtXmlVehicleInspection vehicleInspection, GwtXmlDocument document) {
        if (getContext() != null) {
            // Example: policy id 7 and inspection 42 give par/policies/7/vehicleInspections/42.
            String inspectionPath = "par/policies/" + policy.getId() + "/vehicleInspections/" + vehicleInspection.getObjId();
            Api.getService(getContext()).getFile(Prefs.getRestUid(getContext()), inspectionPath, document.getObjId(), 1, "SMALL").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && getContext() != null) {
                        try {
                            byte[] bytes = response.body().bytes();
                            // getPhoto only chooses documents with a non-empty file list, so
                            // get(0) exists here.
                            String photo = FileUtils.bytesToTemp(getContext(), bytes,
                                    document.getFiles().get(0).getFileName(),
                                    document.getFiles().get(0).getFileType());
                            vehicleInspection.setPhoto(photo);
                            if (recycler.getAdapter() != null) {
                                recycler.getAdapter().notifyDataSetChanged();
                            }
                        } catch (IOException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    @Override
    public void onSelectCar(Car car) {
        startActivityForResult(CarActivity.newIntent(getContext(), car.getId()), REQUEST_DETAIL);
    }

    @Override
    public void onSelectVehicleInspection(GwtXmlVehicleInspection vehicleInspection) {
        // Inspection rows come only from getVehicleInspections, which runs only with a policy, so
        // policy.getId() is available here.
        startActivity(CarHistoryActivity.newIntent(getContext(), policy.getId(), vehicleInspection));
    }

    /**
     * Without a policy, the type is chosen in CarTypeActivity. With one, the policy vehicle's type
     * first selects a photo type from a codelist.
     */
    private void createNew() {
        if (policy == null) {
            startActivityForResult(CarTypeActivity.newIntent(getContext()), REQUEST_NEW);
        } else {
            // This branch expects the policy to have a par policy with a vehicle.
            getTypyVozidel(policy.getParPolicy().getVehicle().getVehicleType());
        }
    }

    private void getTypyVozidel(String productType) {
        // The progress overlay stays up until either callback hides it.
        progress.setVisibility(View.VISIBLE);
        Call<GwtXmlCodelistEntries> call;
        // Here policy is non-null, so product code AP2 selects the AP2 vehicle type list and any
        // other code uses AP1.
        if ("AP2".equals(policy.getProductCode()) || (policy == null && Prefs.isCompanyPillowSk(getContext()))) {
            call = Api.getService(getContext()).getAP2TypyVozidel(Prefs.getRestUid(getContext()));
        } else {
            call = Api.getService(getContext()).getAP1TypyVozidel(Prefs.getRestUid(getContext()));
        }
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // The overlay is hidden before the context check, so it also clears when the
                // fragment is already detached.
                progress.setVisibility(View.GONE);
                if (!response.isSuccessful() || getContext() == null) {
                    return;
                }
                GwtXmlCodelistEntries entries = response.body();
                if (entries != null) {
                    for (GwtXmlCodelistEntry entry : entries.getEntry()) {
                        // Only the first entry whose TYP_VOZIDLA equals the policy vehicle type is
                        // used; if none match, nothing opens.
                        if (entry.getStringValue("TYP_VOZIDLA").equals(productType)) {
                            String foto = entry.getStringValue("FOTO");
                            int type;
                            // FOTO values 1 to 4 pass through as the type and anything else
                            // becomes 0. Example: FOTO 3 gives type 3, FOTO 7 gives 0.
                            switch (foto) {
                                case "1":
                                    type = 1;
                                    break;
                                case "2":
                                    type = 2;
                                    break;
                                case "3":
                                    type = 3;
                                    break;
                                case "4":
                                    type = 4;
                                    break;
                                default:
                                    type = 0;
                            }
                            startActivityForResult(CarTypeActivity.newIntent(getContext(), type, policy.getId()), REQUEST_NEW);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onNew() {
        // All three permissions must be granted before the new-car flow starts.
        if (checkPermissions()) {
            createNew();
        } else {
            requestPermissions();
        }
    }

    private boolean checkPermissions() {
        // True only when fine location, coarse location and camera are all granted.
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA}, REQUEST_PERMISIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The live permission state decides, not the grant array, so a partial grant still ends in
        // the warning dialog.
        if (checkPermissions()) {
            createNew();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.car_camera_and_location)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }
}
