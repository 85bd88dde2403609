/*
 * Lists the documents attached to an entity and lets the user add more through a bottom-sheet
 * chooser of camera, gallery and file-picker actions. Each action checks its runtime permission,
 * or requests it and retries from onRequestPermissionsResult, then starts an activity whose
 * result, passed to onActivityResult, hands a Uri or path to addFile. addFile checks extension and
 * size, appends a local row, and the upload runs getUploadTracker, then sendFile, then
 * deleteTracker. documents and newDocuments stay index-aligned as uploads finish, which
 * allDocumentsAdded and remove rely on.
 */
package cz.pelvoro.pillow.components.documents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.CameraActivity;
import cz.pelvoro.pillow.adapters.documents.DocumentsAdapter;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;
import cz.pelvoro.pillow.models.workflow.Code;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.ContentUtils;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentsView extends RecyclerView {
    //Add Documents Permissions
    private static final int REQUEST_PICK_IMAGE = 9101;
    private static final int REQUEST_PICK_VIDEO = 9102;
    /**
     * The _PERMISSION codes come back through onRequestPermissionsResult and the rest through
     * onActivityResult; all values must differ so that each result reaches exactly one branch
     * below.
     */
    private static final int REQUEST_CHOOSE_PICTURE_PERMISSION = 9103;
    private static final int REQUEST_CHOOSE_VIDEO_PERMISSION = 9104;
    private static final int REQUEST_VIDEO_PERMISSION = 9105;
    private static final int REQUEST_PICTURE_PERMISSION = 9106;
    private static final int REQUEST_TAKE_PHOTO = 9107;
    private static final int REQUEST_OTHER_PERMISSION =  9108;
    private static final int REQUEST_PICK_OTHER = 9109;
    private static final int REQUEST_TAKE_VIDEO = 9110;

    /**
     * Rows shown by the adapter: loaded documents plus local ones appended by addDocument,
     * reordered by sendFile as uploads finish.
     */
    private List<GwtXmlDocument> documents = new ArrayList<>();
    /**
     * Server-side documents returned by finished uploads, in finishing order; entry i belongs to
     * documents[i].
     */
    private List<GwtXmlDocument> newDocuments = new ArrayList<>();
    /**
     * Null until setDocumentsChooser runs; isEditable and allDocumentsAdded treat its presence as
     * edit mode.
     */
    private BottomSheetBehavior sheetBehavior;
    private String entityUrl;
    /**
     * Optional; every callback is null-checked, so uploads run the same without one.
     */
    private AddListener addListener = null;

    public DocumentsView(Context context) {
        super(context);
        initView();
    }

    public DocumentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DocumentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setDocumentsChooser(DocumentsChooserView docsChooserView) {
        this.sheetBehavior = BottomSheetBehavior.from(docsChooserView);
        ButterKnife.bind(this, docsChooserView);
    }

    /**
     * Does nothing until a chooser is set, so read-only lists ignore the request.
     */
    public void showDocumentChooser() {
        if (sheetBehavior != null) {
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void hideDocumentChooser() {
        if (sheetBehavior != null) {
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Only the expanded state counts as shown; sheetBehavior is read without a null check, so
     * setDocumentsChooser must have run first.
     */
    public boolean isDocumentChooserShown() {
        return this.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * The given list is used as the backing list itself; a null list becomes an empty one and
     * hides the view.
     */
    public void load(List<GwtXmlDocument> documents, String entityUrl) {
        this.documents = documents != null ? documents : new ArrayList<>();
        this.entityUrl = entityUrl;
        if (documents != null) {
            // A fresh adapter is created and set so the list shows the newly assigned documents;
            // the view is hidden when there are zero rows.
            DocumentsAdapter documentsAdapter = new DocumentsAdapter(this);
            this.setAdapter(documentsAdapter);
            this.setVisibility(documents.size() > 0 ? VISIBLE : GONE);
        } else {
            this.setVisibility(GONE);
        }
    }

    /**
     * Fetches the documents asynchronously and, on a successful response, fills the list through
     * load(List, String) with docsUrl stored as the entity URL; an empty body just hides the view.
     */
    public void load(String entityId, final String docsUrl, final LoadListener loadListener) {
        Api.getService(getContext()).getDocuments(entityId, docsUrl).enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                if (response.isSuccessful()) {
                    GwtXmlDocumentList documentList = response.body();
                    if (documentList != null) {
                        load(documentList.getDocuments(), docsUrl);
                    } else {
                        setVisibility(GONE);
                    }
                    loadListener.onLoad();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                // A network failure still calls onLoad, leaving the current list unchanged.
                loadListener.onLoad();
            }
        });
    }

    /**
     * Clears both lists together so their index pairing starts over from zero.
     */
    public void removeAll(){
        documents.clear();
        newDocuments.clear();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes the same position from both lists: newDocuments[i] is the upload of documents[i], as
     * sendFile keeps the finished documents first, in the order they finished.
     */
    public void remove(int index){
        documents.remove(index);
        newDocuments.remove(index);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Editable means a chooser was attached, i.e. documents can be added from this view.
     */
    public boolean isEditable() {
        return sheetBehavior != null;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public List<GwtXmlDocument> getDocuments() {
        return documents;
    }

    /**
     * Replaces the list reference without notifying the adapter; call reload afterwards to refresh
     * the rows.
     */
    public void setDocuments(List<GwtXmlDocument> documents) {
        this.documents = documents;
    }

    public List<GwtXmlDocument> getNewDocuments() {
        return newDocuments;
    }

    public void setNewDocuments(List<GwtXmlDocument> newDocuments) {
        this.newDocuments = newDocuments;
    }

    /**
     * Read-only views always count as complete; otherwise each row needs a finished upload, e.g. 3
     * rows with 2 server documents gives false until the third upload returns.
     */
    public boolean allDocumentsAdded() {
        return !isEditable() || documents.size() == newDocuments.size();
    }

    /**
     * Creates only the local row; the caller attaches its file and starts the upload.
     */
    public GwtXmlDocument addDocument(String name) {
        GwtXmlDocument newDocument = new GwtXmlDocument(name);
        documents.add(newDocument);
        return newDocument;
    }

    public void addNewDocument(GwtXmlDocument newDocument){
        newDocuments.add(newDocument);
    }

    /**
     * The file record keeps the local path, and its getMimeType result later sets the multipart
     * content type.
     */
    public GwtXmlFile addFile(GwtXmlDocument document, String path, String name, String ext) {
        GwtXmlFile documentModel = new GwtXmlFile(name, ext, path);
        document.getFiles().add(documentModel);
        return documentModel;
    }

    public void reload() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public String getEntityUrl() {
        return entityUrl;
    }

    /**
     * Lists are reset and a LinearLayoutManager with a new adapter is set, so every constructor
     * leaves the view with an empty, attached adapter.
     */
    private void initView() {
        documents = new ArrayList<>();
        newDocuments = new ArrayList<>();
        entityUrl = null;
        setLayoutManager(new LinearLayoutManager(getContext()));
        DocumentsAdapter documentsAdapter = new DocumentsAdapter(this);

        setAdapter(documentsAdapter);
    }

    //Add Documents
    private boolean checkChoosePicturePermission(){
        boolean permissionGranted = true;
        // API 33 and later uses the per-media READ_MEDIA_IMAGES permission, older versions
        // READ_EXTERNAL_STORAGE; a null context yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionGranted = getContext() != null && ActivityCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            permissionGranted = getContext() != null && ActivityCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        }
        return permissionGranted;
    }

    private boolean checkChooseVideoPermission(){
        boolean permissionGranted = true;
        // Same split as for pictures, with READ_MEDIA_VIDEO on API 33 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionGranted = getContext() != null && getContext() != null && ActivityCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else {
            permissionGranted = getContext() != null && ActivityCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        }
        return permissionGranted;
    }
    private boolean checkOtherPermission(){
        boolean permissionGranted = true;
        // From API 33 this always returns true, so chooseOther never requests a permission there;
        // below it the result is true when the context is null or READ_EXTERNAL_STORAGE is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The document picker needs no storage permission here
            permissionGranted = true;
        }
        else {
            permissionGranted = !(getContext() != null) || ActivityCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return permissionGranted;
    }
    /**
     * Asks under REQUEST_OTHER_PERMISSION so a grant reruns chooseOther; the API 33 branch asks
     * for three media permissions at once.
     */
    private void requestOtherPermission(){
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_AUDIO,
                        }, REQUEST_OTHER_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_OTHER_PERMISSION);
            }

        }
    }
    /**
     * Each request needs an Activity; without one nothing is asked and the action is not retried.
     */
    private void requestChoosePicurePermission(){
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_CHOOSE_PICTURE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CHOOSE_PICTURE_PERMISSION);
            }

        }
    }
    private void requestChooseVideoPermission(){
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_CHOOSE_VIDEO_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CHOOSE_VIDEO_PERMISSION);
            }

        }
    }
    /**
     * Both photo and video capture depend on this single CAMERA check.
     */
    private boolean checkCameraPermission() {
        return ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestCameraPermission() {
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_PICTURE_PERMISSION);
        }
    }
    /**
     * Asks for the same CAMERA permission as requestCameraPermission but under a separate code, so
     * a grant resumes video capture rather than photo.
     */
    private void requestVideoPermission() {
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_VIDEO_PERMISSION);
        }
    }
    /**
     * The request code picks which action to rerun once permission is granted; a denial is dropped
     * without further action.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An interrupted request delivers no results
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // Only the first entry of grantResults decides, so for the three-permission request on API
        // 33 the video permission alone determines the retry.
        if (requestCode == REQUEST_VIDEO_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeVideo();
        } else if (requestCode == REQUEST_PICTURE_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else if (requestCode == REQUEST_CHOOSE_PICTURE_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto();
        } else if (requestCode == REQUEST_CHOOSE_VIDEO_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseVideo();
        }else if (requestCode == REQUEST_OTHER_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseOther();
        }
    }
    /**
     * A picked image comes back as REQUEST_PICK_IMAGE with a content Uri in the result data.
     */
    public void showPictureChooser() {
        if (checkChoosePicturePermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Activity activity = Utils.getActivity(getContext());
            if (activity != null) {
                activity.startActivityForResult(Intent.createChooser(intent, getContext().getString(R.string.choose_from_galery)), REQUEST_PICK_IMAGE);
            }
        } else {
            requestChoosePicurePermission();
        }
    }

    /**
     * Same flow as pictures, using the video collection and REQUEST_PICK_VIDEO.
     */
    private void showVideoChooser() {
        if (checkChooseVideoPermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            Activity activity = Utils.getActivity(getContext());
            if (activity != null) {
                activity.startActivityForResult(Intent.createChooser(intent, "Select video"), REQUEST_PICK_VIDEO);
            }
        } else {
            requestChooseVideoPermission();
        }
    }
    /**
     * The asset is copied to a local file first and then goes through the path-based addFile
     * checks.
     */
    public void addFromAssets(String path) {
        addFile(FileUtils.copyFromAssets(getContext(), path));
    }

    /**
     * Gallery picks are accepted only with RESULT_OK; the other branches act whenever the result
     * data carries a Uri or file name.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    addFile(uri);
                }
            }
        } else if (requestCode == REQUEST_PICK_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    addFile(uri);
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (data != null) {
                // The camera activity returns a bare file name, which is resolved under the app's
                // files directory.
                String fileName = data.getStringExtra("photo_file_name");
                if (fileName != null) {
                    File photoFile = new File(getContext().getFilesDir(), fileName);
                    addFile(photoFile.getAbsolutePath());
                }
            }
        } else if (requestCode == REQUEST_TAKE_VIDEO) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    addFile(uri);
                }
            }
        }else if (requestCode == REQUEST_PICK_OTHER) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    addFile(uri);
                }
            }

        }
    }

    /**
     * Content from a Uri is copied into the cache directory before upload, so the upload reads a
     * local file rather than the provider.
     */
    private void addFile(Uri uri) {
        String name = ContentUtils.getFileName(getContext().getContentResolver(), uri);

        List<String> allowedExtensions = Arrays.asList(
                ".jpg", ".jpeg", ".png", ".gif", ".bmp",
                ".mp3", ".mpeg", ".wav", ".ogg",
                ".webm", ".mp4", ".3gpp", ".mov", ".avi", ".mpegps", ".wmv", ".flv",
                ".pdf",
                ".xls", ".xlsx", ".doc", ".docx", ".ppt", ".pptx", ".txt");
        String ext = "";
        // The extension is taken from the display name and lowercased, e.g. "Report.PDF" gives
        // ".pdf"; a name without a dot gives "" and is rejected.
        if (name.lastIndexOf(".") > -1) {
            ext = name.substring(name.lastIndexOf(".")).toLowerCase();
        }
        if (!allowedExtensions.contains(ext)) {
            UIUtils.showError(Utils.getActivity(getContext()), R.string.error, getContext().getString(R.string.error_file_ext).replace("%", ext));
        } else {
            // A timestamped name keeps cache copies from overwriting each other while keeping the
            // original extension, e.g. "document-<millis>.pdf".
            String extension = "document-" + System.currentTimeMillis() + ext;
            long fileSize = 0;
            File file = new File(getContext().getCacheDir(), extension);
            try {
                try (FileOutputStream outputStream = new FileOutputStream(file);
                     InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {

                    // The same limit is passed to the copy and then compared against the returned
                    // count, and an oversized copy is deleted instead of added.
                    fileSize = FileUtils.copyStream(inputStream, outputStream, Const.MAX_FILE_SIZE);
                }
                if (fileSize > Const.MAX_FILE_SIZE) {
                    UIUtils.showError(Utils.getActivity(getContext()), R.string.error, R.string.error_file_size);
                    file.delete();
                } else {
                    // The row keeps the full display name, while the file record gets the base
                    // name: for "Report.PDF", ext2 is "pdf" and the base is the first 10 - 3 - 1 =
                    // 6 characters, "Report".
                    GwtXmlDocument document = addDocument(name);
                    String ext2 = ext.substring(1);
                    GwtXmlFile gwtXmlFile = addFile(document, file.getAbsolutePath(), name.substring(0, name.length() - ext2.length() - 1), ext2);
                    reload();
                    // The upload starts after the row is shown; the cache file path is what gets
                    // sent, under the original display name.
                    getUploadTracker(document, file.getAbsolutePath(), name, gwtXmlFile.getMimeType());

                }
            } catch (IOException e) {
                // Any read or write error removes the partial cache file before reporting the
                // message.
                file.delete();
                UIUtils.showError(Utils.getActivity(getContext()), R.string.error, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Local files such as camera photos are used in place, with no copy; an empty path is ignored.
     */
    private void addFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);

            List<String> allowedExtensions = Arrays.asList(
                    ".jpg", ".jpeg", ".png", ".gif", ".bmp",
                    ".mp3", ".mpeg", ".wav", ".ogg",
                    ".webm", ".mp4", ".3gpp", ".mov", ".avi", ".mpegps", ".wmv", ".flv",
                    ".pdf",
                    ".xls", ".xlsx", ".doc", ".docx", ".ppt", ".pptx", ".txt");
            String ext = "";
            // The extension is cut from the whole path at its last dot, e.g. "/files/IMG_1.JPG"
            // gives ".jpg".
            if (filePath.lastIndexOf(".") > -1) {
                ext = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();
            }
            // Here size is checked before the extension, from the file length, because the file is
            // already on disk.
            if (file.length() > Const.MAX_FILE_SIZE) {
                UIUtils.showError(Utils.getActivity(getContext()), R.string.error, R.string.error_file_size);
            } else if (!allowedExtensions.contains(ext)) {
                UIUtils.showError(Utils.getActivity(getContext()), R.string.error, getContext().getString(R.string.error_file_ext).replace("%", ext));
            } else {
                String name = file.getName();
                // Both the row and the file record get the base name without extension, unlike the
                // Uri path where the row keeps the full name.
                String ext2 = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                GwtXmlDocument document = addDocument(name.substring(0, name.length() - ext2.length() - 1));
                GwtXmlFile gwtXmlFile = addFile(document, filePath, name.substring(0, name.length() - ext2.length() - 1), ext2);
                reload();
                getUploadTracker(document, filePath, file.getName(), gwtXmlFile.getMimeType());
            }
        }
    }
    /**
     * beforeAdd fires first; a non-successful response or a network failure ends with onFail and
     * no upload, so the local row stays without a server counterpart.
     */
    private void getUploadTracker(final GwtXmlDocument local, final String filePath, final String name, final String mimeType) {
        if (addListener != null) {
            addListener.beforeAdd();
        }
        Api.getService(getContext()).getUploadTracker().enqueue(new Callback<Code>() {
            @Override
            public void onResponse(Call<Code> call, Response<Code> response) {
                if (response.isSuccessful()) {
                    // The returned code identifies this upload in sendFile and is released
                    // afterwards by deleteTracker.
                    String code = response.body().getCode();
                    sendFile(local, filePath, name, mimeType, code);
                } else {
                    if (addListener != null) {
                        addListener.onFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<Code> call, Throwable t) {
                if (addListener != null) {
                    addListener.onFail();
                }
            }
        });
    }

    /**
     * Uploads the file as the multipart part "docUpload" under the tracker code, then fills
     * newDocuments with the server's document.
     */
    private void sendFile(final GwtXmlDocument local, final String filePath, String name, String mimeType, final String code) {
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("docUpload", name, requestFile);
        Api.getService(getContext()).sendFile(code, body).enqueue(new Callback<GwtXmlDocument>() {
            @Override
            public void onResponse(Call<GwtXmlDocument> call, Response<GwtXmlDocument> response) {
                if (response.isSuccessful()) {
                    GwtXmlDocument document = response.body();
                    if (addListener != null) {
                        // The listener receives the server document before the fixed fields below
                        // are overwritten on it.
                        addListener.afterAdd(document, filePath);
                    }
                    // Every uploaded document gets the same fixed definition, name, object id and
                    // creation mark, whatever its type.
                    document.setDefName("Příloha příspěvku požadavku na změnu");
                    document.setName("Příloha");
                    document.setCreated();
                    document.setDefObjId(3);
                    document.setDefId("PRIL_POZ");
                    // Its row moves to the end of the finished ones, so that row i stays paired
                    // with newDocuments[i] whichever upload ends first.
                    if (documents.remove(local)) {
                        documents.add(newDocuments.size(), local);
                    }
                    newDocuments.add(document);
                    reload();
                } else {
                    if (addListener != null) {
                        addListener.onFail();
                    }
                }
                // The tracker is released after any HTTP response, successful or not; onFailure
                // does not release it.
                deleteTracker(code);
            }

            @Override
            public void onFailure(Call<GwtXmlDocument> call, Throwable t) {
                if (addListener != null) {
                    addListener.onFail();
                }
                UIUtils.showError(Utils.getActivity(getContext()), R.string.error, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fire-and-forget: both callbacks are empty, so the outcome of the release is ignored.
     */
    private void deleteTracker(String code) {
        Api.getService(getContext()).deleteUploadTracker(code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    @OnClick(R.id.documents_close)
    protected void close() {
        // Unlike hideDocumentChooser this does not check for a chooser, but it is reached only
        // through a binding that setDocumentsChooser creates.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    @OnClick(R.id.documents_choose_other)
    protected void chooseOther(){
        // The sheet hides before the picker opens, including when a permission request comes
        // first.
        hideDocumentChooser();
        if (checkOtherPermission()) {
            filePicker();
        } else {
            requestOtherPermission();
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT with any type and the openable category lets the system picker return a
     * content Uri, handled under REQUEST_PICK_OTHER.
     */
    private void filePicker(){
        Intent chooseFile = new Intent();
        chooseFile.setType("*/*");
        chooseFile.setAction(Intent.ACTION_OPEN_DOCUMENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.putExtra("android.provider.extra.INITIAL_URI", "");
        Intent chooser = Intent.createChooser(chooseFile, "Select a File");
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            activity.startActivityForResult(chooser, REQUEST_PICK_OTHER);
        }
    }

    @OnClick(R.id.documents_take_photo)
    public void takePhoto() {
        // When granted, CameraActivity runs and reports a file name handled under
        // REQUEST_TAKE_PHOTO; otherwise the grant later reruns this method.
        if (checkCameraPermission()) {
            Utils.getActivity(getContext()).startActivityForResult(CameraActivity.newIntent(getContext(), 0), REQUEST_TAKE_PHOTO);
        } else {
            requestCameraPermission();
        }
    }

    @OnClick(R.id.documents_take_video)
    protected void takeVideo() {
        if (checkCameraPermission()) {
            // The system video recorder returns a Uri in the result data, which onActivityResult
            // passes to addFile.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Utils.getActivity(getContext()).startActivityForResult(intent, REQUEST_TAKE_VIDEO);
        } else {
            requestVideoPermission();
        }
    }

    @OnClick(R.id.documents_choose_photo)
    protected void choosePhoto() {
        showPictureChooser();
    }

    @OnClick(R.id.documents_choose_video)
    protected void chooseVideo() {
        showVideoChooser();
    }

    /**
     * A single listener is kept; setting another replaces the previous one, and null disables
     * callbacks.
     */
    public void setAddListener(AddListener listener) {
        this.addListener = listener;
    }

    /**
     * beforeAdd marks the start of an upload, and each one ends with either afterAdd carrying the
     * server document and local path, or onFail, possibly more than once when the network call
     * fails after an error.
     */
    public interface AddListener {
        void beforeAdd();

        void afterAdd(GwtXmlDocument document, String filePath);

        void onFail();
    }

    /**
     * Called when a load(entityId, docsUrl, listener) request ends with a successful response or a
     * network failure.
     */
    public interface LoadListener {
        void onLoad();
    }
}
