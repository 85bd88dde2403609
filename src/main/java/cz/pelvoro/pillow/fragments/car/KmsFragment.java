/*
 * Lists locally stored Km records in a RecyclerView through KmsAdapter: unsent ones (sent=0), plus
 * sent ones (sent=1) when there is no policy, or, for a policy, the server's odometer readings.
 * refresh rebuilds the list on every resume and on each MessageEvent; EventBus delivers these only
 * between onStart and onStop. With a policy id argument the policy comes from PolicyCacheList, and
 * if that cache is not ready, onPoliciesInitFinished later loads it, decides whether new entries
 * may be offered and shows the list. Readings arrive through chained asynchronous calls (readings,
 * then each reading's documents, then the newest photo file). Starting a new entry requires
 * location and camera permissions.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.KmActivity;
import cz.pelvoro.pillow.activities.car.KmHistoryActivity;
import cz.pelvoro.pillow.adapters.car.KmsAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.car.GwtXmlOdometerReading;
import cz.pelvoro.pillow.models.car.GwtXmlOdometerReadingList;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.models.car.MessageEvent;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.DocumentsNotificationUtils;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KmsFragment extends BaseFragment implements KmsAdapter.KmsListener, PolicyCacheList.PolicyCacheListener {

    /**
     * Argument key for the policy id; when absent the fragment works without a policy and lists
     * all local records.
     */
    private static final String POLICY_ID = "policy_id";

    /**
     * Request codes for the detail screen, the new-entry screen and the permission request; they
     * must differ from each other.
     */
    private static final int REQUEST_DETAIL = 100;
    private static final int REQUEST_NEW = 101;
    private static final int REQUEST_PERMISIONS = 102;

    public static final String TAG = "KmsFragment";

    @BindView(R.id.kms_recycler)
    RecyclerView recycler;

    /**
     * Stays null without a policy id argument, or when the cache has no entry for that id;
     * showHistory then queries all records.
     */
    private PolicyCacheEntry policy = null;
    /**
     * Starts true so the add option is offered until onPoliciesInitFinished computes it from the
     * policy; without a policy id argument it stays true.
     */
    private boolean newAvailable = true;

    /**
     * showHistory replaces these lists with new ones on every call rather than clearing them, and
     * hands them to a new adapter.
     */
    private List<Km> kms = new ArrayList<>();
    private List<Km> kmsHistory = new ArrayList<>();

    private List<GwtXmlOdometerReading> odometerReadings = new ArrayList<>();

    /**
     * Without arguments the policy stays null and every unsent and sent record is listed.
     */
    public static KmsFragment newInstance() {
        return new KmsFragment();
    }

    /**
     * The id goes into the fragment arguments, which Android keeps when it recreates the fragment.
     */
    public static KmsFragment newInstance(String policyId) {
        KmsFragment fragment = new KmsFragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kms, container, false);

        ButterKnife.bind(this, view);

        // Removed again in onDestroyView so the cache does not call onPoliciesInitFinished, which
        // touches recycler, after the view is gone.
        PolicyCacheList.getInstance().addListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        // No drag directions and only left swipes; a left swipe asks the adapter to delete the
        // row.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        if (viewHolder instanceof KmsAdapter.ItemHolder) {
                            // Only item rows at positions below kms.size() + kmsHistory.size() + 2
                            // can be swiped; e.g. with 3 unsent and 2 sent records positions 0 to
                            // 6 qualify and position 7 onward cannot.
                            if (viewHolder.getAbsoluteAdapterPosition() < kms.size() + kmsHistory.size() + 2) {
                                return super.getSwipeDirs(recyclerView, viewHolder);
                            } else return 0;
                        } else return 0;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // Puts back the default selectable background, which onChildDraw replaced
                        // with a solid colour while the row was being dragged.
                        View itemView = viewHolder.itemView;
                        TypedValue typedValue = new TypedValue();
                        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                        itemView.setBackgroundResource(typedValue.resourceId);
                        KmsAdapter adapter = (KmsAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            // The adapter receives the swiped position and handles the deletion
                            // from there.
                            adapter.deleteKmQuestion(getContext(), viewHolder.getAdapterPosition());
                        }
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        View itemView = viewHolder.itemView;
                        float height = itemView.getBottom() - itemView.getTop();
                        Paint paint = new Paint();
                        paint.setColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
                        // The backdrop runs from the right edge shifted by dX (negative on a left
                        // swipe) to the right edge, so it widens as the row slides; e.g. right
                        // 1080 and dX -120 cover 960 to 1080.
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);

                        String text = getString(R.string.delete);
                        Rect bounds = new Rect();
                        Paint textPaint = new Paint();
                        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
                        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.normal_text));
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        textPaint.getTextBounds(text, 0, text.length(), bounds);

                        int margin = getResources().getDimensionPixelSize(R.dimen.medium);
                        // The text is right-aligned one margin inside the right edge; subtracting
                        // exactCenterY, which is negative because glyphs sit above the baseline,
                        // lowers the baseline so the text is centred vertically; e.g. bounds
                        // -30..0 give -15, so the baseline lands 15 px below the row's middle.
                        c.drawText(getString(R.string.delete), itemView.getRight() - margin, itemView.getTop() + height / 2 - bounds.exactCenterY(), textPaint);
                        // An opaque row background hides the backdrop under the row, leaving it
                        // visible only in the strip the row has uncovered.
                        itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));

                        // The superclass translates the row by dX after the backdrop has been
                        // drawn, so the backdrop stays underneath.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Dragging is disabled, so moves are always refused.
                        return false;
                    }
                });

        itemTouchHelper.attachToRecyclerView(recycler);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PolicyCacheList.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows records changed while another screen was on top.
        refresh();
    }

    /**
     * Looks up the policy from the cache, asks the cache to update it from the server and then
     * rebuilds the list; without a policy id argument it goes straight to showHistory.
     */
    public void refresh() {
        if (getArguments() != null && getArguments().containsKey(POLICY_ID)) {
            String policyId = getArguments().getString(POLICY_ID);
            // If the cache throws while an earlier call already set policy, that earlier entry is
            // kept and the list is still shown.
            try {
                policy = PolicyCacheList.getInstance().get(policyId);
                if (policy != null) {
                    PolicyCacheList.getInstance().updateFromServer(getContext(), policy);
                }
            } catch (NotInitializedException e) {
                // Until the policy is known, onPoliciesInitFinished shows the list once the
                // policy cache is ready.
                if (policy == null) return;
            }
        }
        // Also reached with a null policy when the cache does not know the id, which lists all
        // records like the argument-less case.
        showHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so events posted while the fragment is stopped are missed; the
        // refresh in onResume covers that gap.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        refresh();
    }

    /**
     * Rebuilds the local record lists and sets a new adapter each call, then lets
     * DocumentsNotificationUtils start or stop based on the new state.
     */
    public void showHistory() {
        kms = new ArrayList<>();
        kmsHistory = new ArrayList<>();
        odometerReadings = new ArrayList<>();
        if (policy != null) {
            String spz = null;
            if (policy != null && policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null)
                spz = policy.getParPolicy().getVehicle().getLicensePlate();
            // When the vehicle has a licence plate, unsent records saved under another policy id
            // but with the same plate are included too.
            if (!TextUtils.isEmpty(spz)) kms = Km.find(Km.class, "sent=0 AND (policy_id=? OR spz=?)", policy.getId(), spz);
            else kms = Km.find(Km.class, "sent=0 AND policy_id=?", policy.getId());
            // The readings arrive later through a callback, so the adapter is first created with
            // an empty readings list.
            getOdometerReadings(policy.getId());
        } else {
            kms = Km.find(Km.class, "sent=0");
            kmsHistory = Km.find(Km.class, "sent=1");
        }
        // A fresh adapter replaces the old one, which drops any swipe or scroll state of the
        // previous list.
        recycler.setAdapter(new KmsAdapter(kms, kmsHistory, odometerReadings, newAvailable, policy, this));
        DocumentsNotificationUtils.startOrStop(getContext());
    }

    @Override
    public void onSelectKm(Km km) {
        startActivityForResult(KmActivity.newIntent(getContext(), km.getId()), REQUEST_DETAIL);
    }

    @Override
    public void onSelectOdometerReading(GwtXmlOdometerReading odometerReading) {
        startActivity(KmHistoryActivity.newIntent(getContext(), odometerReading));
    }

    /**
     * Keeps only readings in state "U" that have both a km value and a completion value, starts a
     * photo lookup for each one and passes the filtered list to the current adapter.
     */
    private void getOdometerReadings(String policyId) {
        Api.getService(getContext()).getOdometerReadings(Prefs.getRestUid(getContext()), policyId).enqueue(new Callback<GwtXmlOdometerReadingList>() {
            @Override
            public void onResponse(Call<GwtXmlOdometerReadingList> call, Response<GwtXmlOdometerReadingList> response) {
                // Unsuccessful responses and network failures are ignored, so the list simply
                // shows no readings.
                if (response.isSuccessful()) {
                    if(getContext() == null) {
                        // The fragment is no longer attached
                        return;
                    }
                    GwtXmlOdometerReadingList xmlReadings = response.body();
                    if (xmlReadings != null) {
                        List<GwtXmlOdometerReading> xmlOdometerReadings = xmlReadings.getItems();
                        // This local list goes only to the adapter; the field of the same name is
                        // not changed here.
                        List<GwtXmlOdometerReading> odometerReadings = new ArrayList<>();
                        if(xmlOdometerReadings != null) {
                            for (GwtXmlOdometerReading xmlReading : xmlOdometerReadings) {
                                if ("U".equals(xmlReading.getState()) && xmlReading.getKm() != null && xmlReading.getCompleted() != null) {
                                    odometerReadings.add(xmlReading);
                                    getPhoto(xmlReading);
                                }
                            }
                        }
                        if(recycler.getAdapter() != null) ((KmsAdapter)recycler.getAdapter()).setOdometerReadings(odometerReadings);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOdometerReadingList> call, Throwable t) {}
        });
    }

    private void getPhoto(GwtXmlOdometerReading odometerReading) {
        // Uses the policy field for the id, so it relies on policy being set when the readings
        // request was started.
        Api.getService(getContext()).getOdometerReadingsDocuments(Prefs.getRestUid(getContext()), policy.getId(), odometerReading.getObjId()).enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                if (response.isSuccessful()) {
                    if(getContext() == null) {
                        // The fragment is no longer attached
                        return;
                    }
                    GwtXmlDocumentList documents = response.body();
                    if (documents != null && documents.getDocuments() != null) {
                        GwtXmlDocument photoDocument = null;
                        // Among "FOTO_KM" documents that have at least one file, picks the newest
                        // by creation time; e.g. A (100, with file), B (200, no files), C (150,
                        // with file) ends with C.
                        for (GwtXmlDocument document : documents.getDocuments()) if ("FOTO_KM".equals(document.getDefId())) {
                            if (photoDocument == null || document.getCreatedMillis() > photoDocument.getCreatedMillis()) {
                                if (document.getFiles() != null && document.getFiles().size() > 0) {
                                    photoDocument = document;
                                }
                            }
                        }
                        if (photoDocument != null) setPhoto(odometerReading, photoDocument);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {

            }
        });
    }

    /**
     * Downloads the chosen document's file into a temporary file, stores its path on the reading
     * and redraws the list; an IOException leaves the reading without a photo.
     */
    private void setPhoto(GwtXmlOdometerReading odometerReading, GwtXmlDocument document) {
        if(getContext() != null) {
            // E.g. policy "P1" and reading "R7" give "par/policies/P1/odometerReadings/R7".
            String parent = "par/policies/" + policy.getId() + "/odometerReadings/" + odometerReading.getObjId();
            Api.getService(getContext()).getFile(Prefs.getRestUid(getContext()), parent, document.getObjId(), 1, "SMALL").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && getContext() != null) {
                        try {
                            // Name and type come from the first file entry, which getPhoto made
                            // sure exists before choosing this document.
                            String path = FileUtils.bytesToTemp(getContext(), response.body().bytes(), document.getFiles().get(0).getFileName(), document.getFiles().get(0).getFileType());
                            odometerReading.setPhoto(path);
                            if(recycler.getAdapter() != null) recycler.getAdapter().notifyDataSetChanged();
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
    public void onNew() {
        if (checkPermissions()) {
            createNew();
        } else {
            requestPermissions();
        }
    }

    private void createNew() {
        // The time is stored as soon as the screen is opened, even if no entry is saved
        // afterwards.
        Prefs.setLastKmTime(getContext(), System.currentTimeMillis());
        if (policy == null) startActivityForResult(KmActivity.newIntent(getContext()), REQUEST_NEW);
        else startActivityForResult(KmActivity.newIntent(getContext(), policy.getId()), REQUEST_NEW);
    }

    /**
     * True only when fine location, coarse location and camera are all granted.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        requestPermissions(new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA
        }, REQUEST_PERMISIONS);
    }

    /**
     * Re-reads the real permission state instead of grantResults, so any missing permission shows
     * the warning and no entry screen opens; the request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (checkPermissions()) {
            createNew();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.km_camera_and_location)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Single policy changes are not handled here; refresh runs on resume and on events instead.
     */
    @Override
    public void onPoliciesChange(PolicyCacheEntry policy) {

    }

    @Override
    public void onPoliciesInitFinished() {
        try {
            if (getArguments() != null && getArguments().containsKey(POLICY_ID)) {
                String policyId = getArguments().getString(POLICY_ID);
                policy = PolicyCacheList.getInstance().get(policyId);
                newAvailable = policy != null && policy.getParPolicy() != null &&
                        (policy.getParPolicy().getIssuesContains("621253") || policy.getParPolicy().getIssuesContains("621254"));
                // If refresh already built the list, only the flag is updated; otherwise the list
                // is built here for the first time.
                if(recycler.getAdapter() != null) ((KmsAdapter)recycler.getAdapter()).setNewAvailable(newAvailable);
                else showHistory();
            }
        } catch (NotInitializedException e) {}
    }

    /**
     * Nothing needs to happen when loading starts; refresh simply stops at the caught exception.
     */
    @Override
    public void onPoliciesInitStarted() {

    }

}
