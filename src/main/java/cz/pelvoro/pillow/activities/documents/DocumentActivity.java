/*
 * Shows one document inside the app and chooses the viewer from the end of the file-type string.
 * Images go to a zoomable photo view through Glide, PDFs to a PDF view, video to a looping
 * VideoView, audio to a MediaPlayer with no controls, and text to a TextView. Any other type, or a
 * failed load, gets a tap-to-open-externally link. The document URL picks the source: a content
 * URI, an absolute file path, or otherwise a remote id downloaded through Api with the stored REST
 * uid. The source branch sets filePath or fileUri, and the playback methods, the external link and
 * the share menu later read those fields.
 */
package cz.pelvoro.pillow.activities.documents;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.chrisbanes.photoview.PhotoView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentActivity extends BaseActivity {

    private static final String DOCUMENT_FILE_URL = "document_file_url";
    private static final String FILE_NAME = "file_name";
    private static final String FILE_TYPE = "file_type";
    private static final String MIME_TYPE = "mime_type";
    private static final String TITLE = "title";

    @BindView(R.id.document_photo) PhotoView photoView;
    @BindView(R.id.document_pdf) PDFView pdfView;
    @BindView(R.id.document_text) TextView textView;
    @BindView(R.id.document_video) VideoView videoView;
    @BindView(R.id.document_external) TextView textExternal;
    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * Set directly for absolute-path sources, or to a temp copy after a download. It stays null
     * for content-URI sources.
     */
    String filePath = null;
    /**
     * Set for content-URI sources; playVideo also derives it from filePath when only a path is
     * known.
     */
    Uri fileUri = null;
    String fileName = null;
    String fileType = null;
    String mimeType = null;
    /**
     * Created only by playAudio and released in onDestroy.
     */
    MediaPlayer mediaPlayer;

    /**
     * documentFileUrl and fileType must not be null, because onCreate calls startsWith and
     * toLowerCase on them without checks.
     */
    public static Intent newIntent(Context context, String fileName, String fileType, String mimeType, String documentFileUrl, String title) {
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.putExtra(DOCUMENT_FILE_URL, documentFileUrl);
        intent.putExtra(FILE_NAME, fileName);
        intent.putExtra(FILE_TYPE, fileType);
        intent.putExtra(MIME_TYPE, mimeType);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        ButterKnife.bind(this);

        String documentFileUrl = getIntent().getStringExtra(DOCUMENT_FILE_URL);
        fileName = getIntent().getStringExtra(FILE_NAME);
        fileType = getIntent().getStringExtra(FILE_TYPE);
        mimeType = getIntent().getStringExtra(MIME_TYPE);
        setTitle(getIntent().getStringExtra(TITLE));

        if (documentFileUrl.startsWith("content://")) {
            fileUri = Uri.parse(documentFileUrl);
            // The type is matched by suffix after lowercasing, so both "application/PDF" and "pdf"
            // reach the PDF branch. The checks run in order and the first match wins.
            String type = fileType.toLowerCase();
            // asGif keeps the animation; asBitmap in the next branch decodes a single still frame.
            if (type.endsWith("gif")) {
                photoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .asGif()
                        .load(fileUri)
                        .into(photoView);
            } else if (type.endsWith("bmp")) {
                photoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .asBitmap()
                        .load(fileUri)
                        .into(photoView);
            } else if (type.endsWith("jpeg") || type.endsWith("jpg") || type.endsWith("png")) {
                photoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(fileUri)
                        .into(photoView);
            } else if (type.endsWith("pdf")) {
                pdfView.setVisibility(View.VISIBLE);
                pdfView
                        .fromUri(fileUri)
                        .load();
            } else if (type.endsWith("mp4") || type.endsWith("3gpp")) {
                // fileUri is already set here, so playVideo uses it as is.
                playVideo();
            } else if (type.endsWith("mp3") || type.endsWith("wav")) {
                playAudio();
            } else if (type.endsWith("txt")) {
                textView.setVisibility(View.VISIBLE);
                // If the text can't be read, the viewer falls back to the external link; the empty
                // text view stays visible.
                try {
                    String text = FileUtils.getStringFromUri(this, fileUri);
                    textView.setText(text);
                } catch (Exception e) {
                    showExternal();
                }
            } else {
                showExternal();
            }
        } else if (documentFileUrl.startsWith("/")) {
            // Keeping the path lets the share menu and the external link work on the same file.
            filePath = documentFileUrl;
            String type = fileType.toLowerCase();
            if (type.endsWith("gif")) {
                photoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .asGif()
                        .load(documentFileUrl)
                        .into(photoView);
            } else if (type.endsWith("bmp")) {
                photoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .asBitmap()
                        .load(documentFileUrl)
                        .into(photoView);
            } else if (type.endsWith("jpeg") || type.endsWith("jpg") || type.endsWith("png")) {
                photoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(documentFileUrl)
                        .into(photoView);
            } else if (type.endsWith("pdf")) {
                pdfView.setVisibility(View.VISIBLE);
                pdfView
                        .fromFile(new File(filePath))
                        .load();
            } else if (type.endsWith("mp4") || type.endsWith("3gpp")) {
                playVideo();
            } else if (type.endsWith("mp3") || type.endsWith("wav")) {
                playAudio();
            } else if (type.endsWith("txt")) {
                textView.setVisibility(View.VISIBLE);
                try {
                    String text = FileUtils.getStringFromFile(filePath);
                    textView.setText(text);
                } catch (Exception e) {
                    showExternal();
                }
            } else {
                showExternal();
            }
        } else {
            String restUid = Prefs.getRestUid(this);
            // The progress overlay covers the screen until the callback hides it on success or
            // failure.
            progress.setVisibility(View.VISIBLE);
            Api.getService(this).getFile(restUid, documentFileUrl).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progress.setVisibility(View.GONE);

                    if (response.isSuccessful()) {
                        try {
                            // Reads the whole body into memory, because each viewer below loads
                            // from the byte array. An IOException here is caught below.
                            byte[] bytes = response.body().bytes();
                            String type = fileType.toLowerCase();
                            if (type.endsWith("gif")) {
                                photoView.setVisibility(View.VISIBLE);
                                Glide.with(DocumentActivity.this)
                                        .asGif()
                                        .load(bytes)
                                        .into(photoView);
                            } else if (type.endsWith("bmp")) {
                                photoView.setVisibility(View.VISIBLE);
                                Glide.with(DocumentActivity.this)
                                        .asBitmap()
                                        .load(bytes)
                                        .into(photoView);
                            } else if (type.endsWith("jpeg") || type.endsWith("jpg") || type.endsWith("png")) {
                                photoView.setVisibility(View.VISIBLE);
                                Glide.with(DocumentActivity.this)
                                        .load(bytes)
                                        .into(photoView);
                            } else if (type.endsWith("pdf")) {
                                pdfView.setVisibility(View.VISIBLE);
                                pdfView
                                        .fromBytes(bytes)
                                        .load();
                            } else if (type.endsWith("mp4") || type.endsWith("3gpp")) {
                                // Video and audio need a file or URI source, so the bytes are
                                // first written to a temp file. playVideo then turns that path
                                // into a file URI.
                                filePath = FileUtils.bytesToTemp(DocumentActivity.this, bytes, fileName, fileType);
                                playVideo();
                            } else if (type.endsWith("mp3") || type.endsWith("wav")) {
                                filePath = FileUtils.bytesToTemp(DocumentActivity.this, bytes, fileName, fileType);
                                playAudio();
                            } else if (type.endsWith("txt")) {
                                textView.setVisibility(View.VISIBLE);
                                // The text is decoded as UTF-8 whatever the server's declared
                                // charset.
                                textView.setText(new String(bytes, "UTF-8"));
                            } else {
                                showExternal();
                            }
                            // Other types also get a temp copy, so that sharing and the external
                            // link, which read filePath, have a file. showExternal's listener
                            // reads filePath at tap time, so setting it after showExternal still
                            // takes effect.
                            if (filePath == null) {
                                filePath = FileUtils.bytesToTemp(DocumentActivity.this, bytes, fileName, fileType);
                            }
                        } catch (Exception e) {
                            // Any failure in reading, decoding or writing the temp file shows one
                            // generic error; views made visible before the failure stay visible.
                            UIUtils.showError(DocumentActivity.this, R.string.error, R.string.error_request);
                        }
                    } else {
                        // A non-2xx response is passed on for known-error handling instead of
                        // being shown as content.
                        ApiUtils.checkForKnownErrors(DocumentActivity.this, response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(DocumentActivity.this, R.string.error, R.string.error_request);
                }
            });
        }
    }

    private void playVideo() {
        if (fileUri == null && filePath != null) {
            fileUri = Uri.fromFile(new File(filePath));
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(fileUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showExternal();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the external link appears instead.
                return true;
            }
        });
    }

    /**
     * Plays audio with no visible player, preferring the file path over the URI. prepare() is
     * synchronous and blocks until the source is ready. Any failure in setting, preparing or
     * starting the source falls back to the external link.
     */
    private void playAudio() {
        try {
            mediaPlayer = new MediaPlayer();

            if (filePath != null) {
                mediaPlayer.setDataSource(filePath);
            } else if (fileUri != null) {
                mediaPlayer.setDataSource(DocumentActivity.this, fileUri);
            }

            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            showExternal();
        }
    }

    /**
     * On tap it opens the file with the declared mime type, preferring filePath over fileUri. If
     * neither is set, the tap does nothing.
     */
    private void showExternal() {
        textExternal.setVisibility(View.VISIBLE);
        textExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filePath != null) {
                    FileUtils.openFile(DocumentActivity.this, new File(filePath), mimeType);
                } else if (fileUri != null) {
                    FileUtils.openFile(DocumentActivity.this, fileUri, mimeType);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.document, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_document_share) {
            // Shares the current filePath, which is set only for path sources and after a download
            // has completed.
            FileUtils.shareFile(this, filePath, fileName, mimeType);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is null if audio was never started; releasing it stops playback and frees its
        // resources.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
