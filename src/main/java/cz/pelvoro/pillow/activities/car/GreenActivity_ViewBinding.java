/*
 * Connects a GreenActivity to its layout. Each annotated field gets its view, the click targets
 * call pin, touchId, login, password and cont, and text changes in the PIN field call pinChanged.
 * The constructor keeps each view it attaches a listener to, so unbind can remove those listeners
 * and null both its own references and the activity's fields. Built with the activity alone, it
 * searches the window's decor view. A missing id or a view of the wrong class makes the lookup
 * throw during construction.
 */
package cz.pelvoro.pillow.activities.car;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;

public class GreenActivity_ViewBinding implements Unbinder {
  private GreenActivity target;

  /**
   * Views kept only so unbind can remove the listeners added to them; pinTextWatcher holds the
   * exact watcher instance so it can be removed from the PIN field.
   */
  private View pinClickView;
  private View touchClickView;
  private View pinEditView;
  private TextWatcher pinTextWatcher;
  private View loginView;
  private View passwordView;
  private View continueView;

  @UiThread
  public GreenActivity_ViewBinding(GreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GreenActivity_ViewBinding(final GreenActivity target, View source) {
    this.target = target;

    View view;
    target.layoutInfo = Utils.findRequiredViewAsType(source, R.id.green_info_layout, "field 'layoutInfo'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.green_image, "field 'image'", ImageView.class);
    target.layoutPin = Utils.findRequiredViewAsType(source, R.id.green_pin_layout, "field 'layoutPin'", LinearLayout.class);
    // The PIN icon is both a field and a click target, so it is found once as a plain View, cast
    // for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.green_method_pin, "field 'imagePin' and method 'pin'");
    target.imagePin = Utils.castView(view, R.id.green_method_pin, "field 'imagePin'", ImageView.class);
    pinClickView  = view;
    // DebouncingOnClickListener ignores a click that follows another debounced click too quickly,
    // so a double tap does not run pin twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pin();
      }
    });
    view = Utils.findRequiredView(source, R.id.green_method_touch, "field 'imageTouch' and method 'touchId'");
    target.imageTouch = Utils.castView(view, R.id.green_method_touch, "field 'imageTouch'", ImageView.class);
    touchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.touchId();
      }
    });
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.green_pin_title, "field 'textTitle'", TextView.class);
    target.text10 = Utils.findRequiredViewAsType(source, R.id.green_pin_10, "field 'text10'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.green_recycler, "field 'recycler'", RecyclerView.class);
    target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.green_password_layout, "field 'layoutPassword'", LinearLayout.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.green_password, "field 'editPassword'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.green_pin, "field 'editPin' and method 'pinChanged'");
    target.editPin = Utils.castView(view, R.id.green_pin, "field 'editPin'", EditText.class);
    pinEditView = view;
    // Only afterTextChanged passes anything on, sending the whole edited text to pinChanged; the
    // other two callbacks are empty.
    pinTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.pinChanged(p0);
      }
    };

    ((TextView) view).addTextChangedListener(pinTextWatcher);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);

    // These three views have no field, only a click method, so they are found with
    // findRequiredView and never cast.
    loginView  = Utils.findRequiredView(source, R.id.green_login, "method 'login'");
    loginView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    passwordView  = Utils.findRequiredView(source, R.id.green_method_password, "method 'password'");
    passwordView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.password();
      }
    });
    continueView  = Utils.findRequiredView(source, R.id.green_password_continue, "method 'cont'");
    continueView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cont();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GreenActivity target = this.target;
    // Unbinding twice throws rather than touching state that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are nulled first; the views stored in this binder still allow the listeners
    // to be removed afterwards.
    target.layoutInfo = null;
    target.image = null;
    target.layoutPin = null;
    target.imagePin = null;
    target.imageTouch = null;
    target.textTitle = null;
    target.text10 = null;
    target.recycler = null;
    target.layoutPassword = null;
    target.editPassword = null;
    target.editPin = null;
    target.progress = null;

    // Each stored view loses its listener before its reference is dropped; the PIN field gets back
    // the same watcher instance added in the constructor, because removal matches that instance,
    // and otherwise pinChanged would still reach the unbound activity.
    pinClickView.setOnClickListener(null);
    pinClickView = null;
    touchClickView.setOnClickListener(null);
    touchClickView = null;
    ((TextView) pinEditView).removeTextChangedListener(pinTextWatcher);
    pinTextWatcher = null;
    pinEditView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    passwordView.setOnClickListener(null);
    passwordView = null;
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
