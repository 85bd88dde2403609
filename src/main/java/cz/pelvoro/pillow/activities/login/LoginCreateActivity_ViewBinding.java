/*
 * Wires LoginCreateActivity's views to its fields and callbacks. The constructor looks up each
 * required view in the source hierarchy, stores it in the target's field, and attaches focus,
 * text-change and debounced click listeners that forward to the target's methods. It keeps its own
 * references to every view that carries a listener, and to both TextWatcher instances, because
 * unbind() needs those exact objects to detach them. unbind() may run only once: it nulls the
 * target's fields and clears every listener it added.
 */
package cz.pelvoro.pillow.activities.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;

public class LoginCreateActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is set to null by unbind(), which is how a second unbind() call
   * is detected.
   */
  private LoginCreateActivity target;

  private View view7f0801e7;

  private View view7f0801d38b4b3ed6b1f0;

  /**
   * Kept so that unbind() can remove this exact watcher instance; removing a different instance
   * would leave this one attached.
   */
  private TextWatcher view7f0801d38b4b3ed6b1f0TextWatcher;

  private View view7f0801e6e992226c3df2;

  private TextWatcher view7f0801e6e992226c3df2TextWatcher;

  private View view7f0801d26e7db48d11ef;

  public LoginCreateActivity_ViewBinding(LoginCreateActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set,
    // or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginCreateActivity_ViewBinding(final LoginCreateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is absent, and castView throws
    // if the view is not of the given class.
    view =
        Utils.findRequiredView(source, R.id.login_create_username,
            "field 'editUsername' and method 'usernameFocus'");
    target.editUsername = Utils.castView(view, R.id.login_create_username, "field 'editUsername'", EditText.class);
    view7f0801e7 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // Only the has-focus flag is forwarded; the view argument is dropped.
        target.usernameFocus(p1);
      }
    });
    target.textUsernameError = Utils.findRequiredViewAsType(source, R.id.login_create_username_error, "field 'textUsernameError'", TextView.class);
    view =
        Utils.findRequiredView(source, R.id.login_create_password1, "field 'editPassword1', method 'password1Focus', and method 'password1Changed'");
    target.editPassword1 = Utils.castView(view, R.id.login_create_password1, "field 'editPassword1'", TextInputEditText.class);
    view7f0801d38b4b3ed6b1f0 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.password1Focus(p1);
      }
    });
    // Only onTextChanged forwards to the target, passing all four arguments unchanged; the before
    // and after callbacks do nothing.
    view7f0801d38b4b3ed6b1f0TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.password1Changed(p0, p1, p2, p3);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0801d38b4b3ed6b1f0TextWatcher);
    target.textPassword1Error = Utils.findRequiredViewAsType(source, R.id.login_create_password1_error, "field 'textPassword1Error'", TextView.class);
    view =
        Utils.findRequiredView(source, R.id.login_create_password2, "field 'editPassword2', method 'password2Focus', and method 'password2Changed'");
    target.editPassword2 = Utils.castView(view, R.id.login_create_password2, "field 'editPassword2'", TextInputEditText.class);
    view7f0801e6e992226c3df2 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.password2Focus(p1);
      }
    });
    view7f0801e6e992226c3df2TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.password2Changed(p0, p1, p2, p3);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0801e6e992226c3df2TextWatcher);
    target.textPassword2Error = Utils.findRequiredViewAsType(source, R.id.login_create_password2_error, "field 'textPassword2Error'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // The create button gets no field on the target; only its click listener is bound, and the
    // debouncing listener suppresses clicks that arrive in quick succession.
    view = Utils.findRequiredView(source, R.id.login_create_create, "method 'create'");
    view7f0801d26e7db48d11ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.create();
      }
    });
  }

  @Override
  public void unbind() {
    LoginCreateActivity target = this.target;
    // A second call fails here, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the activity holding no references to the views.
    target.editUsername = null;
    target.textUsernameError = null;
    target.editPassword1 = null;
    target.textPassword1Error = null;
    target.editPassword2 = null;
    target.textPassword2Error = null;
    target.progress = null;

    // Each listener is cleared before the stored view reference is dropped, since the reference is
    // needed to reach the view.
    view7f0801e7.setOnFocusChangeListener(null);
    view7f0801e7 = null;
    view7f0801d38b4b3ed6b1f0.setOnFocusChangeListener(null);
    ((TextView) view7f0801d38b4b3ed6b1f0).removeTextChangedListener(view7f0801d38b4b3ed6b1f0TextWatcher);
    view7f0801d38b4b3ed6b1f0TextWatcher = null;
    view7f0801d38b4b3ed6b1f0 = null;
    view7f0801e6e992226c3df2.setOnFocusChangeListener(null);
    ((TextView) view7f0801e6e992226c3df2).removeTextChangedListener(view7f0801e6e992226c3df2TextWatcher);
    view7f0801e6e992226c3df2TextWatcher = null;
    view7f0801e6e992226c3df2 = null;
    view7f0801d26e7db48d11ef.setOnClickListener(null);
    view7f0801d26e7db48d11ef = null;
  }
}
