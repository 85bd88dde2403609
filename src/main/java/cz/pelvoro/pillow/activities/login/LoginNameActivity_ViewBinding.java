/*
 * Binds the views of LoginNameActivity's layout to the activity's fields and routes their focus,
 * text and click events to the activity's handler methods. The forename, surname, company and
 * phone EditTexts each get a focus listener and a TextWatcher that pass events to the matching
 * target methods. The error TextViews, company layout, prefix spinner and progress overlay are
 * only looked up and stored. The continue button gets just a click handler. Each listened-to view
 * and its watcher are kept in fields so that unbind can detach exactly those listeners, and unbind
 * works only once.
 */
package cz.pelvoro.pillow.activities.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

/**
 * Holds the activity and the views it put listeners on, so a single unbind call can undo every
 * assignment and listener made in the constructor.
 */
public class LoginNameActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings were already
   * released, and a second unbind throws.
   */
  private LoginNameActivity target;

  private View view7f090339;

  /**
   * The watcher is stored rather than rebuilt because removeTextChangedListener must receive the
   * same instance that was added.
   */
  private TextWatcher view7f090339TextWatcher;

  private View view7f09033e;

  private TextWatcher view7f09033eTextWatcher;

  private View view7f090335;

  private TextWatcher view7f090335TextWatcher;

  private View view7f09033b;

  private TextWatcher view7f09033bTextWatcher;

  private View view7f090338;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs, or the required lookups below find nothing.
   */
  public LoginNameActivity_ViewBinding(LoginNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginNameActivity_ViewBinding(final LoginNameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the hierarchy; the description string only
    // feeds that error message.
    view = Utils.findRequiredView(source, R.id.login_name_forename, "field 'editForename', method 'forenameFocus', and method 'forenameChanged'");
    // castView checks that the found view really is an EditText and throws otherwise, so a layout
    // change to another widget type fails at bind time.
    target.editForename = Utils.castView(view, R.id.login_name_forename, "field 'editForename'", EditText.class);
    view7f090339 = view;
    // Only the focus flag is passed on; the activity's handler never sees which view changed.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.forenameFocus(p1);
      }
    });
    // Of the three TextWatcher callbacks only onTextChanged reaches the activity; the before and
    // after callbacks do nothing.
    view7f090339TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.forenameChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090339TextWatcher);
    view = Utils.findRequiredView(source, R.id.login_name_surname, "field 'editSurname', method 'surnameFocus', and method 'surnameChanged'");
    target.editSurname = Utils.castView(view, R.id.login_name_surname, "field 'editSurname'", EditText.class);
    view7f09033e = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.surnameFocus(p1);
      }
    });
    view7f09033eTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.surnameChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09033eTextWatcher);
    view = Utils.findRequiredView(source, R.id.login_name_company, "field 'editCompany', method 'companyFocus', and method 'companyChanged'");
    target.editCompany = Utils.castView(view, R.id.login_name_company, "field 'editCompany'", EditText.class);
    view7f090335 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.companyFocus(p1);
      }
    });
    view7f090335TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.companyChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090335TextWatcher);
    view = Utils.findRequiredView(source, R.id.login_name_phone, "field 'editPhone', method 'phoneFocus', and method 'phoneChanged'");
    target.editPhone = Utils.castView(view, R.id.login_name_phone, "field 'editPhone'", EditText.class);
    view7f09033b = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.phoneFocus(p1);
      }
    });
    view7f09033bTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.phoneChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09033bTextWatcher);
    // These views are stored on the activity but get no listeners, so no references to them are
    // kept here for unbind.
    target.textForenameError = Utils.findRequiredViewAsType(source, R.id.login_name_forename_error, "field 'textForenameError'", TextView.class);
    target.textSurnameError = Utils.findRequiredViewAsType(source, R.id.login_name_surname_error, "field 'textSurnameError'", TextView.class);
    target.textPhoneError = Utils.findRequiredViewAsType(source, R.id.login_name_phone_error, "field 'textPhoneError'", TextView.class);
    target.textCompanyError = Utils.findRequiredViewAsType(source, R.id.login_name_company_error, "field 'textCompanyError'", TextView.class);
    target.layoutCompany = Utils.findRequiredViewAsType(source, R.id.login_name_company_layout, "field 'layoutCompany'", LinearLayout.class);
    target.spinnerPhonePrefix = Utils.findRequiredViewAsType(source, R.id.login_name_prefix, "field 'spinnerPhonePrefix'", Spinner.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // The continue button has no field on the activity; its reference is kept only so unbind can
    // remove the click listener.
    view = Utils.findRequiredView(source, R.id.login_name_continue, "method 'continueClick'");
    view7f090338 = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap starts
    // continueClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueClick();
      }
    });
  }

  /**
   * Clears the activity's fields first and then detaches every listener; calling it a second time
   * throws IllegalStateException.
   */
  @Override
  public void unbind() {
    LoginNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before anything else makes any later unbind call fail at the check
    // above.
    this.target = null;

    target.editForename = null;
    target.editSurname = null;
    target.editCompany = null;
    target.editPhone = null;
    target.textForenameError = null;
    target.textSurnameError = null;
    target.textPhoneError = null;
    target.textCompanyError = null;
    target.layoutCompany = null;
    target.spinnerPhonePrefix = null;
    target.progress = null;

    // Each view loses its focus listener and its own stored watcher before both references are
    // dropped, so no callback can reach the activity after unbinding.
    view7f090339.setOnFocusChangeListener(null);
    ((TextView) view7f090339).removeTextChangedListener(view7f090339TextWatcher);
    view7f090339TextWatcher = null;
    view7f090339 = null;
    view7f09033e.setOnFocusChangeListener(null);
    ((TextView) view7f09033e).removeTextChangedListener(view7f09033eTextWatcher);
    view7f09033eTextWatcher = null;
    view7f09033e = null;
    view7f090335.setOnFocusChangeListener(null);
    ((TextView) view7f090335).removeTextChangedListener(view7f090335TextWatcher);
    view7f090335TextWatcher = null;
    view7f090335 = null;
    view7f09033b.setOnFocusChangeListener(null);
    ((TextView) view7f09033b).removeTextChangedListener(view7f09033bTextWatcher);
    view7f09033bTextWatcher = null;
    view7f09033b = null;

    // The continue button only had a click listener, so removing that listener is all it needs.
    view7f090338.setOnClickListener(null);
    view7f090338 = null;
  }
}
