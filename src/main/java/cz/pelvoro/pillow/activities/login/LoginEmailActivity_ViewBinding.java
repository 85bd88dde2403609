/*
 * Binds the login email screen's views to fields of its activity and routes events to the
 * activity's handlers: focus and text changes on the email field, click, focus and text changes on
 * the number field, and clicks on the find view. The constructor looks up each required view in
 * the source tree and stores it on the target. It also keeps every view it attaches listeners to,
 * along with their text watchers, in its own fields so that unbind can detach exactly those
 * listeners later. Bindings can be cleared only once, because unbind nulls the target first and a
 * second call throws IllegalStateException.
 */
package cz.pelvoro.pillow.activities.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class LoginEmailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, and null afterwards, which is how unbind detects that bindings were already
   * cleared.
   */
  private LoginEmailActivity target;

  /**
   * Kept only so unbind can remove the email field's focus listener and watcher without going
   * through the target's fields.
   */
  private View view7f090325;

  /**
   * The same instance must be passed to removeTextChangedListener, so it is stored rather than
   * created inline.
   */
  private TextWatcher view7f090325TextWatcher;

  private View view7f09032a;

  private TextWatcher view7f09032aTextWatcher;

  /**
   * The find view has no field on the target and is reachable only through this reference.
   */
  private View view7f090327;

  /**
   * Looks views up under the window's decor view, so the activity's content view must already be
   * set, or the required lookups below fail.
   */
  public LoginEmailActivity_ViewBinding(LoginEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginEmailActivity_ViewBinding(final LoginEmailActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the exception thrown when the id is missing or the
    // view has the wrong type.
    target.textWhat = Utils.findRequiredViewAsType(source, R.id.login_email_what, "field 'textWhat'", TextView.class);
    // A single lookup serves the field and both handlers, so the cast, focus listener and text
    // watcher all attach to the same view.
    view = Utils.findRequiredView(source, R.id.login_email_email, "field 'editEmail', method 'emailFocus', and method 'emailChanged'");
    target.editEmail = Utils.castView(view, R.id.login_email_email, "field 'editEmail'", EditText.class);
    view7f090325 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.emailFocus(p1);
      }
    });
    view7f090325TextWatcher = new TextWatcher() {
      // Only onTextChanged forwards to the activity, and its four arguments pass through
      // unchanged; the before and after callbacks do nothing.
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.emailChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090325TextWatcher);
    target.textEmailError = Utils.findRequiredViewAsType(source, R.id.login_email_email_error, "field 'textEmailError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_email_number, "field 'editNumber', method 'numberClick', method 'numberFocus', and method 'numberChanged'");
    target.editNumber = Utils.castView(view, R.id.login_email_number, "field 'editNumber'", EditText.class);
    view7f09032a = view;
    // The debouncing listener drops extra clicks that arrive before the previous one's handling
    // completes, so rapid taps do not call numberClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numberClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.numberFocus(p1);
      }
    });
    view7f09032aTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.numberChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09032aTextWatcher);
    target.textNumberError = Utils.findRequiredViewAsType(source, R.id.login_email_number_error, "field 'textNumberError'", TextView.class);
    target.spinnerType = Utils.findRequiredViewAsType(source, R.id.login_email_type, "field 'spinnerType'", Spinner.class);
    target.textType = Utils.findRequiredViewAsType(source, R.id.login_email_type_text, "field 'textType'", TextView.class);
    target.spinnerInsurance = Utils.findRequiredViewAsType(source, R.id.login_email_insurance, "field 'spinnerInsurance'", Spinner.class);
    target.textInsurance = Utils.findRequiredViewAsType(source, R.id.login_email_insurance_text, "field 'textInsurance'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.login_email_find, "method 'find'");
    view7f090327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.find();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads and nulls the target before clearing anything, so a repeated call fails fast instead
    // of touching released views.
    LoginEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textWhat = null;
    target.editEmail = null;
    target.textEmailError = null;
    target.editNumber = null;
    target.textNumberError = null;
    target.spinnerType = null;
    target.textType = null;
    target.spinnerInsurance = null;
    target.textInsurance = null;
    target.progress = null;

    // Listeners are removed through the stored view references because the target's fields were
    // nulled just above.
    view7f090325.setOnFocusChangeListener(null);
    ((TextView) view7f090325).removeTextChangedListener(view7f090325TextWatcher);
    view7f090325TextWatcher = null;
    view7f090325 = null;
    view7f09032a.setOnClickListener(null);
    view7f09032a.setOnFocusChangeListener(null);
    ((TextView) view7f09032a).removeTextChangedListener(view7f09032aTextWatcher);
    view7f09032aTextWatcher = null;
    view7f09032a = null;
    view7f090327.setOnClickListener(null);
    view7f090327 = null;
  }
}
