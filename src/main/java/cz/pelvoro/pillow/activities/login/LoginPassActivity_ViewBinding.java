/*
 * Binds the views of LoginPassActivity's layout to its fields and routes their events to its
 * handler methods. The problems text is both stored and clicked, and the username field gets a
 * focus listener and a TextWatcher. The password field, both error texts and the progress overlay
 * are only stored, and the login button gets a click handler only. The views that got listeners,
 * and the username's watcher, are kept in fields so that a single unbind call can remove them and
 * clear the activity's fields.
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

/**
 * Keeps the activity and each view it put listeners on, so that unbind can undo all of them at
 * once.
 */
public class LoginPassActivity_ViewBinding implements Unbinder {
  private LoginPassActivity target;

  private View view7f090344;

  private View view7f090345;

  private TextWatcher view7f090345TextWatcher;

  private View view7f090341;

  /**
   * Searches the whole window's decor view, so the activity's layout must already be set or the
   * required lookups throw.
   */
  public LoginPassActivity_ViewBinding(LoginPassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginPassActivity_ViewBinding(final LoginPassActivity target, View source) {
    this.target = target;

    View view;
    // The problems text is both a field and a click target, so it is cast to TextView and also
    // given a debounced click listener.
    view = Utils.findRequiredView(source, R.id.login_pass_problems, "field 'textProblems' and method 'problems'");
    target.textProblems = Utils.castView(view, R.id.login_pass_problems, "field 'textProblems'", TextView.class);
    view7f090344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.problems();
      }
    });
    // The username field is the only one with focus and text listeners; the password field has
    // none here, so nothing checks it as it is edited.
    view = Utils.findRequiredView(source, R.id.login_pass_username, "field 'editUsername', method 'usernameFocus', and method 'usernameChanged'");
    target.editUsername = Utils.castView(view, R.id.login_pass_username, "field 'editUsername'", EditText.class);
    view7f090345 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.usernameFocus(p1);
      }
    });
    view7f090345TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.usernameChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090345TextWatcher);
    target.textUsernameError = Utils.findRequiredViewAsType(source, R.id.login_pass_username_error, "field 'textUsernameError'", TextView.class);
    // The type check requires a TextInputEditText, so replacing it with a plain EditText in the
    // layout fails at bind time.
    target.editPass = Utils.findRequiredViewAsType(source, R.id.login_pass_pass, "field 'editPass'", TextInputEditText.class);
    target.textPassError = Utils.findRequiredViewAsType(source, R.id.login_pass_pass_error, "field 'textPassError'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // The login button has no field on the activity; its reference is kept only so unbind can
    // clear its click listener.
    view = Utils.findRequiredView(source, R.id.login_pass_login, "method 'login'");
    view7f090341 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  /**
   * Clears the activity's fields first and then detaches every listener; a second call throws
   * IllegalStateException because the target is already null.
   */
  @Override
  public void unbind() {
    LoginPassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textProblems = null;
    target.editUsername = null;
    target.textUsernameError = null;
    target.editPass = null;
    target.textPassError = null;
    target.progress = null;

    view7f090344.setOnClickListener(null);
    view7f090344 = null;
    // The same watcher instance that was added is removed before the reference is dropped, since a
    // new instance would not match.
    view7f090345.setOnFocusChangeListener(null);
    ((TextView) view7f090345).removeTextChangedListener(view7f090345TextWatcher);
    view7f090345TextWatcher = null;
    view7f090345 = null;

    view7f090341.setOnClickListener(null);
    view7f090341 = null;
  }
}
