/*
 * Connects a LoginTroublesActivity to its layout: the constructor finds each required view under a
 * root view, casts it, stores it in one of the activity's fields, and attaches listeners that pass
 * focus changes, text edits and clicks on to activity methods. Views that carry listeners, and
 * their text watchers, are also kept in this object's own fields, because unbind needs those exact
 * instances to detach them. The constructor must run after the activity's layout is in place.
 * unbind may run only once: it nulls the activity's fields and removes every listener the
 * constructor attached.
 */
package cz.pelvoro.pillow.activities.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class LoginTroublesActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private LoginTroublesActivity target;

  /**
   * Each view field below holds a view that got a listener, and each watcher field holds the exact
   * watcher added, since removeTextChangedListener only removes the same instance that was added.
   */
  private View nameEmailView;
  private TextWatcher nameEmailTextWatcher;
  private View nameIdView;
  private TextWatcher nameIdTextWatcher;
  private View passwordEmailView;
  private TextWatcher passwordEmailTextWatcher;
  private View nameButtonView;
  private View passwordButtonView;
  private View pinButtonView;
  private View sendNameView;
  private View sendPasswordView;

  /**
   * Uses the window's decor view as the search root, so call it only after the activity has set
   * its content view, or the required lookups fail.
   */
  public LoginTroublesActivity_ViewBinding(LoginTroublesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of the wrong type throws, and the message
   * uses the description string that names the affected field or method.
   */
  public LoginTroublesActivity_ViewBinding(final LoginTroublesActivity target, View source) {
    this.target = target;

    View view;
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.login_troubles_name_layout, "field 'nameLayout'", LinearLayout.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.login_troubles_password_layout, "field 'passwordLayout'", LinearLayout.class);
    target.pinLayout = Utils.findRequiredViewAsType(source, R.id.login_troubles_pin_layout, "field 'pinLayout'", LinearLayout.class);
    // One view serves three bindings (field, focus listener, text watcher), so it is looked up
    // once and then cast for the field.
    view = Utils.findRequiredView(source, R.id.login_troubles_name_email, "field 'editNameEmail', method 'nameEmailFocus', and method 'nameEmailChanged'");
    target.editNameEmail = Utils.castView(view, R.id.login_troubles_name_email, "field 'editNameEmail'", EditText.class);
    nameEmailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // Passes only the new focus state p1 on to the activity; the view argument p0 is dropped.
        target.nameEmailFocus(p1);
      }
    });
    // Only onTextChanged forwards its four arguments unchanged; the before and after callbacks are
    // left empty.
    nameEmailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int count, int after) {
        target.nameEmailChanged(s, start, count, after);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(nameEmailTextWatcher);
    target.textNameEmailError = Utils.findRequiredViewAsType(source, R.id.login_troubles_name_email_error, "field 'textNameEmailError'", TextView.class);
    // The ID field gets a click listener as well as focus and text handling, so the activity sees
    // a tap even when the field already has focus.
    view = Utils.findRequiredView(source, R.id.login_troubles_name_id, "field 'editNameId', method 'numberClick', method 'nameIdFocus', and method 'nameIdChanged'");
    target.editNameId = Utils.castView(view, R.id.login_troubles_name_id, "field 'editNameId'", EditText.class);
    nameIdView = view;
    // The debouncing listener drops clicks that arrive before it is re-enabled on the main thread,
    // so a quick double tap calls numberClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numberClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.nameIdFocus(p1);
      }
    });
    nameIdTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int count, int after) {
        target.nameIdChanged(s, start, count, after);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(nameIdTextWatcher);
    target.textNameIdError = Utils.findRequiredViewAsType(source, R.id.login_troubles_name_id_error, "field 'textNameIdError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_troubles_password_email, "field 'editPasswordEmail', method 'passwordEmailFocus', and method 'passwordEmailChanged'");
    target.editPasswordEmail = Utils.castView(view, R.id.login_troubles_password_email, "field 'editPasswordEmail'", EditText.class);
    passwordEmailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.passwordEmailFocus(p1);
      }
    });
    passwordEmailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int count, int after) {
        target.passwordEmailChanged(s, start, count, after);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordEmailTextWatcher);
    target.textPasswordEmailError = Utils.findRequiredViewAsType(source, R.id.login_troubles_password_email_error, "field 'textPasswordEmailError'", TextView.class);
    target.textWhat = Utils.findRequiredViewAsType(source, R.id.login_troubles_name_what, "field 'textWhat'", TextView.class);
    // Each of the three buttons is both stored in a field and wired to its show method; these
    // switch which of the three layouts is presented.
    view = Utils.findRequiredView(source, R.id.login_troubles_name, "field 'buttonName' and method 'showName'");
    target.buttonName = Utils.castView(view, R.id.login_troubles_name, "field 'buttonName'", Button.class);
    nameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showName();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_troubles_password, "field 'buttonPassword' and method 'showPassword'");
    target.buttonPassword = Utils.castView(view, R.id.login_troubles_password, "field 'buttonPassword'", Button.class);
    passwordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_troubles_pin, "field 'buttonPin' and method 'showPin'");
    target.buttonPin = Utils.castView(view, R.id.login_troubles_pin, "field 'buttonPin'", Button.class);
    pinButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPin();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    target.spinnerType = Utils.findRequiredViewAsType(source, R.id.login_troubles_name_type, "field 'spinnerType'", Spinner.class);
    // The two send views are bound only for their click handlers; the activity gets no field for
    // them.
    view = Utils.findRequiredView(source, R.id.login_troubles_name_send, "method 'sendName'");
    sendNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendName();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_troubles_password_send, "method 'sendPassword'");
    sendPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPassword();
      }
    });
  }

  @Override
  public void unbind() {
    LoginTroublesActivity target = this.target;
    // Reading target into a local and nulling the field before doing anything else makes any later
    // call fail here instead of hitting null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLayout = null;
    target.passwordLayout = null;
    target.pinLayout = null;
    target.editNameEmail = null;
    target.textNameEmailError = null;
    target.editNameId = null;
    target.textNameIdError = null;
    target.editPasswordEmail = null;
    target.textPasswordEmailError = null;
    target.textWhat = null;
    target.buttonName = null;
    target.buttonPassword = null;
    target.buttonPin = null;
    target.progress = null;
    target.spinnerType = null;

    // Removing the stored watcher is required because the EditText would otherwise keep calling
    // nameEmailChanged on the released activity.
    nameEmailView.setOnFocusChangeListener(null);
    ((TextView) nameEmailView).removeTextChangedListener(nameEmailTextWatcher);
    nameEmailTextWatcher = null;
    nameEmailView = null;
    // The ID view had three hooks attached, so all three (click, focus and text watcher) are
    // removed here.
    nameIdView.setOnClickListener(null);
    nameIdView.setOnFocusChangeListener(null);
    ((TextView) nameIdView).removeTextChangedListener(nameIdTextWatcher);
    nameIdTextWatcher = null;
    nameIdView = null;
    passwordEmailView.setOnFocusChangeListener(null);
    ((TextView) passwordEmailView).removeTextChangedListener(passwordEmailTextWatcher);
    passwordEmailTextWatcher = null;
    passwordEmailView = null;
    nameButtonView.setOnClickListener(null);
    nameButtonView = null;
    passwordButtonView.setOnClickListener(null);
    passwordButtonView = null;
    pinButtonView.setOnClickListener(null);
    pinButtonView = null;
    sendNameView.setOnClickListener(null);
    sendNameView = null;
    sendPasswordView.setOnClickListener(null);
    sendPasswordView = null;
  }
}
