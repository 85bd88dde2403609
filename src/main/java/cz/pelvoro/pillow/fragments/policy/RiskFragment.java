/*
 * Base screen for a policy's risk list that can also open archived documents. onCreateView
 * inflates the layout and binds the progress overlay and the recycler, which subclasses then fill.
 * getDocumentsArchive asks the server for the documents stored under an id, takes the first file
 * of the first document and hands it to getFile. getFile downloads the bytes, writes them to a
 * temporary file and opens DocumentActivity on it. Both methods show the overlay while their
 * request runs and hide it when it ends, so they may only run after onCreateView has bound the
 * views.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;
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

public class RiskFragment extends BaseFragment {
    /**
     * Bundle keys that the subclasses' newInstance methods write and their onCreateView methods
     * read back.
     */
    protected static final String POLICY_ID = "policy_id";
    protected static final String PILLOW_ID = "pillow_id";
    protected static final String RISK_ID = "risk_id";
    protected static final String RISK_DESCRIPTIONS = "risk_descriptions";
    protected static final String RISK_IDS = "risk_ids";
    protected static final String RISK_ICONS = "risk_icons";
    protected static final String CODE = "code";

    protected static final String ICON_RES_ID = "icon_res_id";

    @BindView(R.id.progress)
    protected RelativeLayout progress;
    @BindView(R.id.risk_recycler)
    protected RecyclerView recycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_risk, container, false);
        // Binding has to happen right after inflation, because subclasses call super.onCreateView
        // and use recycler and progress at once.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Requests the archive list for objId, together with the REST uid kept in Prefs; the call is
     * asynchronous and the result arrives in the callback below.
     */
    protected void getDocumentsArchive(final String objId) {
        progress.setVisibility(View.VISIBLE);

        Call<GwtXmlDocumentList> call = Api.getService(getContext()).getDocumentsArchive(Prefs.getRestUid(getContext()), objId);
        call.enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                progress.setVisibility(View.GONE);
                // The reply can arrive after the fragment has been detached; getContext() is then
                // null and nothing more happens, though the overlay has already been hidden.
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlDocumentList body = response.body();
                    if (body != null) {
                        if (body.getDocuments() != null && body.getDocuments().size() > 0) {
                            // Only the first document and its first file are opened: with 3
                            // documents of 2 files each, only document 0, file 0 is fetched. An
                            // empty list, or a document with no files, ends the flow without any
                            // message.
                            GwtXmlDocument document = body.getDocuments().get(0);

                            List<GwtXmlFile> files = document.getFiles();
                            if (files != null && files.size() > 0) {
                                GwtXmlFile file = files.get(0);
                                // Passes the document's own numeric id from the reply, not the
                                // objId string that was requested.
                                getFile(document.getObjId(), file);
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                // A failed list request only hides the overlay and shows no error, unlike a
                // failure in getFile.
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void getFile(final int objId, final GwtXmlFile file) {
        progress.setVisibility(View.VISIBLE);

        // The file is addressed by its document's id plus its serial number within that document.
        Call<ResponseBody> call = Api.getService(getContext()).getDocumentsArchiveFile(Prefs.getRestUid(getContext()), objId, file.getSerialNumber());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    // A read or write failure shows an error. The spinner is already hidden, and no
                    // document is shown.
                    try {
                        ResponseBody body = response.body();
                        // The whole body is read into memory before it is written out.
                        byte[] buf = body.bytes();
                        String fileName = file.getFileName();
                        // The path returned here is the one DocumentActivity is given to open.
                        String path = FileUtils.bytesToTemp(getContext(), buf, fileName, fileName);
                        Intent intent = DocumentActivity.newIntent(getContext(), fileName, file.getFileType(), file.getMimeType(), path, fileName);
                        startActivity(intent);
                    } catch (IOException e) {
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // A transport failure hides the overlay and shows the same error as a failed read
                // or write.
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }
}
