/*
 * Shows a policy's person details in a RecyclerView and loads the reference data and document that
 * list needs. onCreateView looks up the cached policy by the id in its arguments and builds a
 * PersonAdapter from the party with role "8" and the policy's person. It then starts three
 * independent Retrofit requests whose results are pushed into that adapter as they arrive. One of
 * them finds the sports-table document id among the policy's insurance terms. A later menu
 * callback with code 8 uses that id to fetch the archive entry, save its first file to a temporary
 * path and open it in DocumentActivity.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.adapters.policy.PersonAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;
import cz.pelvoro.pillow.models.policy.InsuranceDocument;
import cz.pelvoro.pillow.models.policy.ResponseInsuranceTerms;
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

public class PersonFragment extends BaseFragment implements PersonAdapter.PersonListener {

    public static final String TAG = "PersonFragment";

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    public static final String POLICY_ID = "policy_id";
    private static final String PHOTO_FILE_PATH = "photo_file_path";
    private static final String PHOTO_RES_ID = "photo_res_id";

    @BindView(R.id.person_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Stays null when the cache lookup throws NotInitializedException; getSports checks this and
     * returns early.
     */
    PolicyCacheEntry policy;
    private String photoFilePath = null;
    private Integer photoResId = null;
    /**
     * Null until getSports finds a matching insurance term; onMenuClick passes it on as it is,
     * null included.
     */
    private String sportsDocumentId = null;

    /**
     * The values go into the arguments Bundle rather than fields, so they are restored along with
     * the fragment when the framework recreates it.
     */
    public static PersonFragment newInstance(String policyId, String photoFilePath, Integer photoResId) {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        args.putString(PHOTO_FILE_PATH, photoFilePath);
        args.putInt(PHOTO_RES_ID, photoResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework uses when it re-creates the fragment; state
     * comes from the arguments.
     */
    public PersonFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_person, container, false);
        ButterKnife.bind(this, root);

        GwtXmlParParty party = null;
        // If the cache is not initialized, the exception is swallowed, no adapter is set and
        // policy stays null. The response handlers below then skip their adapter updates, because
        // getAdapter() returns null.
        try {
            policy = PolicyCacheList.getInstance().get(getArguments().getString(POLICY_ID));
            party = policy.getParPolicy().getPartyByRole("8");
            photoFilePath = getArguments().getString(PHOTO_FILE_PATH);
            photoResId = getArguments().getInt(PHOTO_RES_ID);
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setAdapter(new PersonAdapter(getContext(), party, policy.getParPolicy().getPerson(), this, photoFilePath, photoResId));
        } catch (NotInitializedException ignore) { }

        // The three requests run concurrently, so the adapter setters may be called in any order
        // and at any time after the list is shown.
        getEmploymentTypes();
        getOccupations();
        getSports();

        return root;
    }

    private void getEmploymentTypes() {
        Call<GwtXmlCodelistEntries> call = Api.getService(getContext()).getEmploymentTypes(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // The adapter check covers the case where the cache lookup failed and no adapter
                // was ever set; a failed request leaves the adapter without employment types.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    ((PersonAdapter)recycler.getAdapter()).setEmploymentTypes(response.body());
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) { }
        });
    }

    private void getOccupations() {
        Call<GwtXmlCodelistEntries> call = Api.getService(getContext()).getOccupations(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Same guard as for employment types; on failure the occupations are simply never
                // set.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    ((PersonAdapter)recycler.getAdapter()).setOccupations(response.body());
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) { }
        });
    }

    @Override
    public void onMenuClick(int menuCode) {
        // Only menu code 8 is handled, and any other code is ignored. If the sports document was
        // not found yet, the archive request is made with a null id.
        switch (menuCode) {
            case 8:
                this.getDocumentsArchive(sportsDocumentId);
                break;
        }
    }

    private void getSports() {
        // Without a loaded policy there is no id to ask for insurance terms, so the progress
        // overlay is never shown.
        if (policy == null) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Call<ResponseInsuranceTerms> call = Api.getService(getContext()).getInsuranceTerms(Prefs.getRestUid(getContext()), policy.getId());
        call.enqueue(new Callback<ResponseInsuranceTerms>() {
            @Override
            public void onResponse(Call<ResponseInsuranceTerms> call, Response<ResponseInsuranceTerms> response) {
                progress.setVisibility(View.GONE);
                // getContext() is null once the fragment has been detached, in which case the
                // response is dropped.
                if (response.isSuccessful() && getContext() != null) {
                    // The first term whose lower-cased name starts with the prefix wins, and the
                    // break stops the search. For example, "Tabulka Sportů A" lower-cases to
                    // "tabulka sportů a" and matches. If nothing matches, sportsDocumentId keeps
                    // its previous value.
                    for (InsuranceDocument terms : response.body().getItems()) {
                        String name = terms.getName().toLowerCase();
                        if (name.startsWith("tabulka sportů")) {
                            sportsDocumentId = terms.getDocumentId();
                            if (recycler.getAdapter() != null) {
                                ((PersonAdapter)recycler.getAdapter()).setSportsDocumentId(sportsDocumentId);
                            }
                            break;
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseInsuranceTerms> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses only the first document of the returned list and only that document's first file. An
     * empty list, or a document with no files, just hides the progress overlay.
     */
    private void getDocumentsArchive(String sportsDocumentId) {
        progress.setVisibility(View.VISIBLE);
        Call<GwtXmlDocumentList> call = Api.getService(getContext()).getDocumentsArchive(Prefs.getRestUid(getContext()), sportsDocumentId);
        call.enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlDocumentList list = response.body();
                    if (list != null && list.getDocuments() != null && list.getDocuments().size() > 0) {
                        GwtXmlDocument document = list.getDocuments().get(0);
                        List<GwtXmlFile> files = document.getFiles();
                        if (files != null && files.size() > 0) {
                            getFile(document.getObjId(), files.get(0));
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Downloads one archived file by the document's objId and the file's serial number, then hands
     * it to the viewer.
     */
    private void getFile(int objId, GwtXmlFile file) {
        progress.setVisibility(View.VISIBLE);
        Call<ResponseBody> call = Api.getService(getContext()).getDocumentsArchiveFile(Prefs.getRestUid(getContext()), objId, file.getSerialNumber());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    try {
                        // The whole body is read into memory, and the bytes are written to a
                        // temporary file named after the archived file. The returned path is what
                        // DocumentActivity opens, together with the file's type and MIME type.
                        byte[] pdf = response.body().bytes();
                        String fileName = file.getFileName();
                        String filePath = FileUtils.bytesToTemp(getContext(), pdf, fileName, fileName);
                        String fileType = file.getFileType();
                        String mimeType = file.getMimeType();
                        Intent intent = DocumentActivity.newIntent(getContext(), fileName, fileType, mimeType, filePath, fileName);
                        startActivity(intent);
                    } catch (IOException ignore) {
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }
}
