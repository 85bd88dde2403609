/*
 * Fills DocumentActivity's six view fields by looking up required views by id, so a layout missing
 * any of them fails at bind time. unbind clears the fields so the activity no longer holds the
 * views, and calling it a second time throws.
 */
package cz.pelvoro.pillow.activities.documents;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.chrisbanes.photoview.PhotoView;

import cz.pelvoro.pillow.R;

public class DocumentActivity_ViewBinding implements Unbinder {
  private DocumentActivity target;

  /**
   * Uses the activity window's decor view as the root for every lookup.
   */
  public DocumentActivity_ViewBinding(DocumentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * No click listeners are attached here, so unbinding only needs to clear fields.
   */
  public DocumentActivity_ViewBinding(DocumentActivity target, View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.document_photo, "field 'photoView'", PhotoView.class);
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.document_pdf, "field 'pdfView'", PDFView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.document_text, "field 'textView'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.document_video, "field 'videoView'", VideoView.class);
    target.textExternal = Utils.findRequiredViewAsType(source, R.id.document_external, "field 'textExternal'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DocumentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what lets a repeated unbind be detected.
    this.target = null;

    target.photoView = null;
    target.pdfView = null;
    target.textView = null;
    target.videoView = null;
    target.textExternal = null;
    target.progress = null;
  }
}
