/*
 * Shows the car and card details of one cached policy in a RecyclerView and reacts to the
 * adapter's menu selections. onCreateView resolves the policy from the PolicyCacheList singleton,
 * builds the adapter and then fires independent requests. The car model, brand and use codelists
 * and two feature flags are pushed into the adapter as they arrive, while the policy documents are
 * kept for printing. Selections open the card-sending screen or the SPZ change screen, or fetch a
 * document and open it in DocumentActivity. The fragment listens to the cache from onCreateView to
 * onDestroyView, and refresh asks the cache to reload the policy after an SPZ change.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.change.SpzActivity;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.policy.SendCardActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.CarAndCardAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeList;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarAndCardFragment extends BaseFragment implements CarAndCardAdapter.CarAndCardListener, PolicyCacheList.PolicyCacheListener {
    public static final String TAG = "CarAndCardFragment";

    private static final String POLICY_ID = "policy_id";
    private static final String PHOTO_FILE_PATH = "photo_file_path";
    private static final String PHOTO_RES_ID = "photo_res_id";

    /**
     * onActivityResult refreshes on this code whatever the resultCode is.
     */
    private static final int REQUEST_SPZ_CHANGE = 100;

    @BindView(R.id.carandcard_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Cache entry shown by the adapter; it stays null until onCreateView resolves it, and
     * onPoliciesInitFinished replaces it.
     */
    private PolicyCacheEntry policy = null;
    /**
     * Filled asynchronously by getDocuments; until it arrives, selection 13 does nothing.
     */
    private GwtXmlDocumentList myPolicyDocuments = null;
    private String photoFilePath = null;
    /**
     * onCreateView reads this with getInt, which gives 0 when newInstance received null, so after
     * onCreateView it holds 0 rather than null.
     */
    private Integer photoResId = null;

    /**
     * photoResId is put into the bundle only when it is non-null, while the photo path is put even
     * when it is null.
     */
    public static CarAndCardFragment newInstance(String policyId, @Nullable String photoFilePath, @Nullable Integer photoResId) {
        CarAndCardFragment fragment = new CarAndCardFragment();

        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        args.putString(PHOTO_FILE_PATH, photoFilePath);
        if (photoResId != null) args.putInt(PHOTO_RES_ID, photoResId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carandcard, container, false);

        ButterKnife.bind(this, view);

        // Registration comes before any early return, and onDestroyView removes it, so every
        // created view is paired with one removal.
        PolicyCacheList.getInstance().addListener(this);

        photoFilePath = getArguments().getString(PHOTO_FILE_PATH);
        photoResId = getArguments().getInt(PHOTO_RES_ID);
        String policyId = getArguments().getString(POLICY_ID);

        try {
            policy = PolicyCacheList.getInstance().get(policyId);
            // A missing entry, or one without a par policy, closes the screen through MenuActivity
            // and skips the adapter and all requests.
            if (policy == null || policy.getParPolicy() == null) {
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).removeFragment();
                }
                return view;
            }

            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setAdapter(new CarAndCardAdapter(policy, this, photoFilePath, photoResId));

            // The requests complete in any order and each result goes to its own adapter setter,
            // so a failed request only leaves that piece unset.
            getDocuments();
            getCarModels();
            getCarBrands();
            getCarUse();
            getCekKmStorno();
            getPolicyChangesEnabled();
        } catch (NotInitializedException e) {
            ((MenuActivity) getActivity()).removeFragment();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in onCreateView so the cache no longer holds this fragment once
        // its view is destroyed.
        PolicyCacheList.getInstance().removeListener(this);
    }

    private void getCekKmStorno() {
        Api.getService(getContext()).getPolicyFlag(Prefs.getRestUid(getContext()), policy.getId(), "CEK_KM_STORNO").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // There are three outcomes: a 2xx status gives true and 404 gives false. Any other
                // status, such as 500, leaves null, so the adapter keeps its current value, and a
                // network failure also changes nothing.
                Boolean enabled = null;
                if (response.isSuccessful()) {
                    enabled = true;
                } else {
                    if (response.code() == 404) {
                        enabled = false;
                    }
                }

                if (enabled != null && recycler.getAdapter() != null && getContext() != null) {
                    ((CarAndCardAdapter) recycler.getAdapter()).setCekKmStorno(enabled);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void getPolicyChangesEnabled() {
        Api.getService(getContext()).getPolicyChanges(Prefs.getRestUid(getContext()), policy.getId(), null).enqueue(new Callback<GwtXmlParPolicyChangeList>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeList> call, Response<GwtXmlParPolicyChangeList> response) {
                // Only an exact 200 enables changes, so 204 or 403 disable them; the response body
                // is never read, and a failed call leaves the adapter unchanged.
                if (recycler.getAdapter() != null && getContext() != null) {
                    ((CarAndCardAdapter) recycler.getAdapter()).setPolicyChangesEnabled(response.code() == 200);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeList> call, Throwable t) {

            }
        });
    }

    private void getDocuments() {
        if (policy != null) {
            // The resource path is built from the policy's object id; for example, objId 42 gives
            // portal/myPolicies/42.
            Api.getService(getContext()).getDocuments(Prefs.getRestUid(getContext()), "portal/myPolicies/" + policy.getObjId()).enqueue(new Callback<GwtXmlDocumentList>() {
                @Override
                public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                    if (response.isSuccessful() && getContext() != null) {
                        GwtXmlDocumentList body = response.body();
                        // The list is only stored here; print reads it when selection 13 arrives.
                        myPolicyDocuments = body;
                    }
                }

                @Override
                public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {

                }
            });
        }
    }

    private void getCarModels() {
        // The three codelist fetches share one shape: a successful response for an attached
        // fragment goes to the adapter if one exists, and failures are ignored.
        Api.getService(getContext()).getCarModels(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlCodelistEntries list = response.body();

                    if (recycler.getAdapter() != null) {
                        ((CarAndCardAdapter) recycler.getAdapter()).setCarModels(list);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    private void getCarBrands() {
        Api.getService(getContext()).getCarBrands(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlCodelistEntries list = response.body();

                    if (recycler.getAdapter() != null) {
                        ((CarAndCardAdapter) recycler.getAdapter()).setCarBrands(list);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    private void getCarUse() {
        Api.getService(getContext()).getCarUse(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlCodelistEntries list = response.body();

                    if (recycler.getAdapter() != null) {
                        ((CarAndCardAdapter) recycler.getAdapter()).setCarUse(list);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    @Override
    public void onSelect(int which) {
        // Selection codes come from CarAndCardAdapter; 13 and 14 return early, while 5 and 12 fall
        // through to the end of the method.
        if (which == 13) {
            if(myPolicyDocuments == null) {
                return;
            }else {
                print();
            }
            return;

        } else if (which == 14) {
            // Relies on policy having been set in onCreateView, as do the other branches.
            startActivity(SendCardActivity.newIntent(getContext(), policy.getId()));
            return;

        } else if(which == 5) {
            // Started for a result so that onActivityResult can refresh the cached policy
            // afterwards.
            startActivityForResult(SpzActivity.newIntent(getContext(), policy.getId()), REQUEST_SPZ_CHANGE);
        } else if(which == 12) {
            // The archive name is chosen by product code: AP2 selects one archive, and every other
            // code selects the other.
            if("AP2".equals(policy.getProductCode())) {
                getDocumentsArchive("ZELENA_KARTA_V_SR_STACI_ONLINE");
            } else {
                getDocumentsArchive("ZELENA_KARTA_V_CR_STACI_ONLINE");
            }
        }
    }

    /**
     * Only the first document of the archive and its first file are used. A null or empty document
     * list shows a not-found error, while a document without files ends with just the overlay
     * hidden.
     */
    private void getDocumentsArchive(String archiveName) {
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).getDocumentsArchive(Prefs.getRestUid(getContext()), archiveName).enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlDocumentList documentList = response.body();
                    if (documentList==null || documentList.getDocuments()==null || documentList.getDocuments().size()<=0){
                        UIUtils.showError(getActivity(), R.string.error_jejda, R.string.document_not_found);
                        return;
                    }
                    GwtXmlDocument document = documentList.getDocuments().get(0);
                    List<GwtXmlFile> files = document.getFiles();
                    if (files != null && files.size() > 0) {
                        // getFile shows the overlay again right after it was hidden above.
                        getFile(document.getObjId(), files.get(0));
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void getFile(int documentId, final GwtXmlFile file) {
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).getDocumentsArchiveFile(Prefs.getRestUid(getContext()), documentId, file.getSerialNumber()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);

                if (response.isSuccessful() && getContext() != null) {
                    try {
                        // The whole body is read into memory, written to a temporary file by
                        // FileUtils.bytesToTemp, and the returned path is handed to
                        // DocumentActivity. Reading the body can throw IOException, which shows
                        // the generic request error.
                        byte[] bytes = response.body().bytes();

                        String filename = file.getFileName();

                        String fileName = file.getFileName();
                        String fileType = file.getFileType();
                        String mimeType = file.getMimeType();
                        String filePath = FileUtils.bytesToTemp(getContext(), bytes, filename, filename);

                        // The screen title is a fixed string resource, not the file name.
                        String title = getString(R.string.green_card_electronically);

                        Intent intent = DocumentActivity.newIntent(getContext(), fileName, fileType, mimeType, filePath, title);
                        startActivity(intent);

                    } catch (IOException e) {
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Unlike the archive list request, a transport failure here also shows an error
                // dialog.
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });

    }


    public void refresh(){
        //Volá se pokud jsme provedli nějakou změnu, ktera muze ovlivnit
        String policyId = getArguments().getString(POLICY_ID);
        // Falls back to the cache lookup when policy was never set, then asks the cache to reload
        // it from the server; a NotInitializedException makes the call do nothing.
        try {
            if(policy ==null) {
                policy = PolicyCacheList.getInstance().get(policyId);
            }
            PolicyCacheList.getInstance().updateFromServer(getContext(), policy);
        }catch (NotInitializedException ex){

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SPZ_CHANGE){
            //pokud requestem byla navigace na zmenu SPZ tak provedem refresh cache policy
            refresh();
        }
    }

    /**
     * Picks the ZK document with the largest createdMillis. Ties keep the first one seen, and a
     * document needs createdMillis above 0 to be picked. For example, ZK documents created at 1000
     * and 3000 give the one at 3000.
     */
    private void print() {
        GwtXmlDocument latestZkDocument = null;
        long latestZkCreated = 0L;
        for (GwtXmlDocument d : myPolicyDocuments.getDocuments()) {
            if ("ZK".equals(d.getDefId()) && d.getCreatedMillis() > latestZkCreated) {
                latestZkCreated = d.getCreatedMillis();
                latestZkDocument = d;
            }
        }

        // A missing ZK document and one with an empty file list both show the same not-created
        // error.
        if (latestZkDocument != null) {
            if (!latestZkDocument.getFiles().isEmpty()) {
                GwtXmlFile f = latestZkDocument.getFiles().get(0);
                // Rather than downloading the file, this passes DocumentActivity a server path
                // with file number 1; objIds 42 and 7 give
                // portal/myPolicies/42/documents/7/files/1. The name, type and MIME type come from
                // the first file entry.
                String filePath = "portal/myPolicies/" + policy.getObjId() + "/documents/" + latestZkDocument.getObjId() + "/files/1";
                String fileName = f.getFileName();
                String fileType = f.getFileType();
                String mimeType = f.getMimeType();

                Intent intent = DocumentActivity.newIntent(getContext(), fileName, fileType, mimeType, filePath, fileName);
                startActivity(intent);

            } else {
                UIUtils.showError(getActivity(), R.string.error_jejda, R.string.error_green_card_not_created);
            }
        }else{
            UIUtils.showError(getActivity(), R.string.error_jejda, R.string.error_green_card_not_created);
        }
    }

    @Override
    public void onPoliciesInitStarted() {
        // Cache reload signals drive the overlay: it is shown when loading starts and hidden when
        // loading finishes.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPoliciesInitFinished() {
        progress.setVisibility(View.GONE);
        try {
            String policyId = getArguments().getString(POLICY_ID);
            // The field takes the fresh entry and the adapter is redrawn; an uninitialized cache
            // leaves the previous entry in place.
            policy = PolicyCacheList.getInstance().get(policyId);
            if (recycler.getAdapter() != null) {
                recycler.getAdapter().notifyDataSetChanged();
            }
        } catch (NotInitializedException e) {

        }
    }

    /**
     * Per-policy change events leave this screen as it is; only a finished init updates it.
     */
    @Override
    public void onPoliciesChange(PolicyCacheEntry policy) {

    }
}
