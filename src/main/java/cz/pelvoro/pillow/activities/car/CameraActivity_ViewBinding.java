/*
 * Connects CameraActivity's camera, flash button, layouts and images to its fields, and routes
 * clicks on the flash, close, shot, use, refresh and cancel ids to the methods of the same names.
 * unbind reverses both, once.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;

import cz.pelvoro.pillow.R;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  /**
   * Each view given a listener is kept so unbind can detach it; only the flash view also has an
   * activity field.
   */
  private View viewFlash;

  private View viewClose;

  private View viewShot;

  private View viewUse;

  private View viewRefresh;

  private View viewCancel;

  /**
   * Searches the whole window content, so the activity's layout must already be set.
   */
  public CameraActivity_ViewBinding(CameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws at once, with the quoted field text in the
    // message.
    target.camera = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'camera'", CameraView.class);
    // camera_flash is both the buttonFlash field and the flash() trigger, so the one found view is
    // cast for the field and also gets the listener.
    view = Utils.findRequiredView(source, R.id.camera_flash, "field 'buttonFlash' and method 'flash'");
    target.buttonFlash = Utils.castView(view, R.id.camera_flash, "field 'buttonFlash'", ImageView.class);
    viewFlash = view;
    // Debouncing ignores clicks that arrive before the main thread has handled the previous one,
    // so a double tap changes the flash mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flash();
      }
    });
    target.layoutConfirm = Utils.findRequiredViewAsType(source, R.id.camera_confirm_layout, "field 'layoutConfirm'", LinearLayout.class);
    target.layoutShot = Utils.findRequiredViewAsType(source, R.id.camera_shot_layout, "field 'layoutShot'", LinearLayout.class);
    target.imagePicture = Utils.findRequiredViewAsType(source, R.id.camera_picture, "field 'imagePicture'", ImageView.class);
    target.imageSmall = Utils.findRequiredViewAsType(source, R.id.camera_small, "field 'imageSmall'", ImageView.class);
    // The remaining ids are bound for clicks only; the activity holds no field for them.
    view = Utils.findRequiredView(source, R.id.camera_close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_shot, "method 'shot'");
    viewShot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shot();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_use, "method 'use'");
    viewUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.use();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_refresh, "method 'refresh'");
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_cancel, "method 'cancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  /**
   * Nulls the target before anything else, so a second call throws. It then clears the six view
   * fields and removes each listener, so the views stop calling into the activity.
   */
  @Override
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.camera = null;
    target.buttonFlash = null;
    target.layoutConfirm = null;
    target.layoutShot = null;
    target.imagePicture = null;
    target.imageSmall = null;

    viewFlash.setOnClickListener(null);
    viewFlash = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewShot.setOnClickListener(null);
    viewShot = null;
    viewUse.setOnClickListener(null);
    viewUse = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
