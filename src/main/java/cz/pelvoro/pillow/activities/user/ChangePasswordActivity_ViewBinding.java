/*
 * Connects ChangePasswordActivity's annotated fields and handler methods to the views of its
 * layout, and later detaches them. The constructor looks up each view by id and assigns the
 * target's fields. It also installs focus listeners, text watchers and a debounced click listener
 * that forward to the activity's handlers. The listener views and watchers are kept in this
 * object's own fields so unbind can remove exactly the instances it added. unbind may run only
 * once per binding.
 */
package cz.pelvoro.pillow.activities.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks a binding that has already been released.
   */
  private ChangePasswordActivity target;

  /**
   * Each edit view is stored with its watcher, because removeTextChangedListener needs the same
   * instance that was added.
   */
  private View editPasswordOldView;
  private TextWatcher editPasswordOldWatcher;
  private View editPasswordNew1View;
  private TextWatcher editPasswordNew1Watcher;
  private View editPasswordNew2View;
  private TextWatcher editPasswordNew2Watcher;
  private View changeButton;

  /**
   * Binds against the window's decor view, so the content view must already be set before this
   * runs.
   */
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView fail when the id is absent or the view has another type; the
    // description string names the field and methods in that error.
    view = Utils.findRequiredView(source, R.id.change_password_old, "field 'editPasswordOld', method 'passwordOldFocus', and method 'passwordOldChanged'");
    target.editPasswordOld = Utils.castView(view, R.id.change_password_old, "field 'editPasswordOld'", TextInputEditText.class);
    editPasswordOldView = view;
    // Focus changes in both directions are forwarded, and passwordOldFocus itself ignores focus
    // being gained.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.passwordOldFocus(hasFocus);
      }
    });
    // Only onTextChanged forwards to the activity; the before and after callbacks are left empty.
    editPasswordOldWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.passwordOldChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editPasswordOldWatcher);
    // The error text and underline views get no listeners; they are only assigned so the
    // validation code can update them.
    target.textPasswordOldError = Utils.findRequiredViewAsType(source, R.id.change_password_old_error, "field 'textPasswordOldError'", TextView.class);
    target.linePasswordOld = Utils.findRequiredView(source, R.id.change_password_old_line, "field 'linePasswordOld'");
    view = Utils.findRequiredView(source, R.id.change_password_new1, "field 'editPasswordNew1', method 'passwordNew1Focus', and method 'passwordNew1Changed'");
    target.editPasswordNew1 = Utils.castView(view, R.id.change_password_new1, "field 'editPasswordNew1'", TextInputEditText.class);
    editPasswordNew1View = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.passwordNew1Focus(hasFocus);
      }
    });
    editPasswordNew1Watcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.passwordNew1Changed(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editPasswordNew1Watcher);
    target.textPasswordNew1Error = Utils.findRequiredViewAsType(source, R.id.change_password_new1_error, "field 'textPasswordNew1Error'", TextView.class);
    target.linePasswordNew1 = Utils.findRequiredView(source, R.id.change_password_new1_line, "field 'linePasswordNew1'");
    view = Utils.findRequiredView(source, R.id.change_password_new2, "field 'editPasswordNew2', method 'passwordNew2Focus', and method 'passwordNew2Changed'");
    target.editPasswordNew2 = Utils.castView(view, R.id.change_password_new2, "field 'editPasswordNew2'", TextInputEditText.class);
    editPasswordNew2View = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.passwordNew2Focus(hasFocus);
      }
    });
    editPasswordNew2Watcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.passwordNew2Changed(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editPasswordNew2Watcher);
    target.textPasswordNew2Error = Utils.findRequiredViewAsType(source, R.id.change_password_new2_error, "field 'textPasswordNew2Error'", TextView.class);
    target.linePasswordNew2 = Utils.findRequiredView(source, R.id.change_password_new2_line, "field 'linePasswordNew2'");
    target.textUser = Utils.findRequiredViewAsType(source, R.id.change_password_user, "field 'textUser'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // The button is not assigned to any activity field; it is kept here only so unbind can clear
    // its listener.
    view = Utils.findRequiredView(source, R.id.change_password_change, "method 'change'");
    changeButton = view;
    // DebouncingOnClickListener ignores rapid repeated clicks after one, so a quick double tap
    // does not start two authorization requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.change();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second call fails loudly instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.editPasswordOld = null;
    target.textPasswordOldError = null;
    target.linePasswordOld = null;
    target.editPasswordNew1 = null;
    target.textPasswordNew1Error = null;
    target.linePasswordNew1 = null;
    target.editPasswordNew2 = null;
    target.textPasswordNew2Error = null;
    target.linePasswordNew2 = null;
    target.textUser = null;
    target.progress = null;

    // Listeners are removed through the saved view references, because the target's fields were
    // already set to null above.
    editPasswordOldView.setOnFocusChangeListener(null);
    ((TextView) editPasswordOldView).removeTextChangedListener(editPasswordOldWatcher);
    editPasswordOldWatcher = null;
    editPasswordOldView = null;
    editPasswordNew1View.setOnFocusChangeListener(null);
    ((TextView) editPasswordNew1View).removeTextChangedListener(editPasswordNew1Watcher);
    editPasswordNew1Watcher = null;
    editPasswordNew1View = null;
    editPasswordNew2View.setOnFocusChangeListener(null);
    ((TextView) editPasswordNew2View).removeTextChangedListener(editPasswordNew2Watcher);
    editPasswordNew2Watcher = null;
    editPasswordNew2View = null;
    changeButton.setOnClickListener(null);
    changeButton = null;
  }
}
