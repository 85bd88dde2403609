/*
 * Connects the views of the Camera2Activity layout to the activity's fields and click handlers,
 * and later undoes those connections. The constructor looks up each required id under a root view
 * and casts it to the field's type. It stores the result on the activity and, for clickable ids,
 * installs a debouncing listener that calls the matching activity method. The clicked views are
 * also kept here so that unbind can detach their listeners. unbind may run once after construction
 * and leaves the activity's view fields null.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;

import cz.pelvoro.pillow.R;

public class Camera2Activity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private Camera2Activity target;

  /**
   * Views that received a click listener, kept only so unbind can remove those listeners; close1,
   * close2, close3 and shot have no activity field, so these are their only references.
   */
  private View viewSmall;
  private View viewNext;
  private View viewRetry;
  private View viewSkip;
  private View viewDelete;
  private View viewCamera;
  private View viewNoPhoto;
  private View viewAdd;
  private View viewUse;
  private View viewClose1;
  private View viewClose2;
  private View viewClose3;
  private View viewShot;

  /**
   * Uses the window's decor view as the search root, so each id is looked up in the whole window
   * content; the layout must already be set on the window or the required lookups fail.
   */
  public Camera2Activity_ViewBinding(Camera2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Camera2Activity_ViewBinding(final Camera2Activity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException quoting the field text when the id is
    // absent or the view has another type, so a layout mismatch shows up at bind time rather than
    // as a later null.
    target.camera = Utils.findRequiredViewAsType(source, R.id.camera2_view, "field 'camera'", CameraView.class);
    target.layoutInfo = Utils.findRequiredViewAsType(source, R.id.camera2_info_layout, "field 'layoutInfo'", LinearLayout.class);
    target.layoutCamera = Utils.findRequiredViewAsType(source, R.id.camera2_camera_layout, "field 'layoutCamera'", LinearLayout.class);
    target.layoutPreview = Utils.findRequiredViewAsType(source, R.id.camera2_preview_layout, "field 'layoutPreview'", LinearLayout.class);
    // Ids that have both a field and a handler are found once as a plain View, then cast for the
    // field, and that same object gets the listener.
    view = Utils.findRequiredView(source, R.id.camera2_small, "field 'imageSmall' and method 'small'");
    target.imageSmall = Utils.castView(view, R.id.camera2_small, "field 'imageSmall'", ImageView.class);
    viewSmall = view;
    // The debouncing listener ignores clicks on any debounced view until the main thread has
    // handled the current one, so a quick double tap calls small() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.small();
      }
    });
    // These views are fields only; taps on them are not routed to the activity.
    target.imageMedium = Utils.findRequiredViewAsType(source, R.id.camera2_medium, "field 'imageMedium'", ImageView.class);
    target.imageLarge = Utils.findRequiredViewAsType(source, R.id.camera2_large, "field 'imageLarge'", ImageView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.camera2_title, "field 'textTitle'", TextView.class);
    target.textDesc = Utils.findRequiredViewAsType(source, R.id.camera2_description, "field 'textDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.camera2_next, "field 'buttonNext' and method 'next'");
    target.buttonNext = Utils.castView(view, R.id.camera2_next, "field 'buttonNext'", LinearLayout.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_retry, "field 'buttonRetry' and method 'retry'");
    target.buttonRetry = Utils.castView(view, R.id.camera2_retry, "field 'buttonRetry'", LinearLayout.class);
    viewRetry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retry();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_skip, "field 'buttonSkip' and method 'skip'");
    target.buttonSkip = Utils.castView(view, R.id.camera2_skip, "field 'buttonSkip'", LinearLayout.class);
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_delete, "field 'buttonDelete' and method 'delete'");
    target.buttonDelete = Utils.castView(view, R.id.camera2_delete, "field 'buttonDelete'", LinearLayout.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_camera, "field 'buttonCamera' and method 'camera'");
    target.buttonCamera = Utils.castView(view, R.id.camera2_camera, "field 'buttonCamera'", ImageView.class);
    viewCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.camera();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_no_photo, "field 'buttonNoPhoto' and method 'noPhoto'");
    target.buttonNoPhoto = Utils.castView(view, R.id.camera2_no_photo, "field 'buttonNoPhoto'", LinearLayout.class);
    viewNoPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noPhoto();
      }
    });
    target.textNoPhotoTitle = Utils.findRequiredViewAsType(source, R.id.camera2_no_photo_title, "field 'textNoPhotoTitle'", TextView.class);
    target.textNoPhotoDesc = Utils.findRequiredViewAsType(source, R.id.camera2_no_photo_desc, "field 'textNoPhotoDesc'", TextView.class);
    target.textNoPhotoLayout = Utils.findRequiredViewAsType(source, R.id.camera2_no_photo_layout, "field 'textNoPhotoLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.camera2_add, "field 'buttonAdd' and method 'add'");
    target.buttonAdd = Utils.castView(view, R.id.camera2_add, "field 'buttonAdd'", LinearLayout.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
    // The camera2_use id feeds the field buttonOk and the method ok, so the id and member names
    // differ here.
    view = Utils.findRequiredView(source, R.id.camera2_use, "field 'buttonOk' and method 'ok'");
    target.buttonOk = Utils.castView(view, R.id.camera2_use, "field 'buttonOk'", LinearLayout.class);
    viewUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
    target.layoutDeleteAndAdd = Utils.findRequiredViewAsType(source, R.id.camera2_delete_and_add, "field 'layoutDeleteAndAdd'", LinearLayout.class);
    // viewSeparator is taken as a plain View, so no type check applies to it.
    target.viewSeparator = Utils.findRequiredView(source, R.id.camera2_separator, "field 'viewSeparator'");
    // The close and shot ids are bound for clicks only; the activity keeps no field for them.
    view = Utils.findRequiredView(source, R.id.camera2_close1, "method 'close1'");
    viewClose1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close1();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_close2, "method 'close2'");
    viewClose2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close2();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_close3, "method 'close3'");
    viewClose3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close3();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera2_shot, "method 'shot'");
    viewShot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shot();
      }
    });
  }

  /**
   * Clears the stored target first, so a second call finds null and throws instead of running
   * again. Every view field on the activity is then nulled and each stored view loses its
   * listener, so the views no longer call into the activity.
   */
  @Override
  public void unbind() {
    Camera2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.camera = null;
    target.layoutInfo = null;
    target.layoutCamera = null;
    target.layoutPreview = null;
    target.imageSmall = null;
    target.imageMedium = null;
    target.imageLarge = null;
    target.textTitle = null;
    target.textDesc = null;
    target.buttonNext = null;
    target.buttonRetry = null;
    target.buttonSkip = null;
    target.buttonDelete = null;
    target.buttonCamera = null;
    target.buttonNoPhoto = null;
    target.textNoPhotoTitle = null;
    target.textNoPhotoDesc = null;
    target.textNoPhotoLayout = null;
    target.buttonAdd = null;
    target.buttonOk = null;
    target.layoutDeleteAndAdd = null;
    target.viewSeparator = null;

    // Listeners are removed through the views kept here, because the close and shot views have no
    // activity field and the activity's fields were just cleared.
    viewSmall.setOnClickListener(null);
    viewSmall = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewRetry.setOnClickListener(null);
    viewRetry = null;
    viewSkip.setOnClickListener(null);
    viewSkip = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewCamera.setOnClickListener(null);
    viewCamera = null;
    viewNoPhoto.setOnClickListener(null);
    viewNoPhoto = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewUse.setOnClickListener(null);
    viewUse = null;
    viewClose1.setOnClickListener(null);
    viewClose1 = null;
    viewClose2.setOnClickListener(null);
    viewClose2 = null;
    viewClose3.setOnClickListener(null);
    viewClose3 = null;
    viewShot.setOnClickListener(null);
    viewShot = null;
  }
}
