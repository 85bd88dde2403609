/*
 * Wires an AddressView to the child views of its layout by resource id. Five text fields are
 * assigned to the target, and each gets a focus listener that passes on hasFocus and a TextWatcher
 * that passes on onTextChanged to a matching target method. The two spinners and five error labels
 * are only looked up and assigned. Each view and watcher that gets a listener is also kept in a
 * field, so that unbind() can detach exactly those objects and then null every target field.
 */
package cz.pelvoro.pillow.components.address;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AddressView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(), so a null here means the bindings are already released and a second
   * unbind() throws.
   */
  private AddressView target;

  /**
   * The listened-to views are held here rather than read back from the target, because unbind()
   * nulls the target's fields before it detaches the listeners.
   */
  private View streetView;
  /**
   * The watcher instance is kept because removeTextChangedListener needs the same object that was
   * added.
   */
  private TextWatcher streetTextWatcher;
  private View cityView;
  private TextWatcher cityTextWatcher;
  private View number1View;
  private TextWatcher number1TextWatcher;
  private View number2View;
  private TextWatcher number2TextWatcher;
  private View zipView;
  private TextWatcher zipTextWatcher;

  public AddressView_ViewBinding(AddressView target) {
    // The target itself is used as the root to search, so its layout must already be inflated when
    // this runs.
    this(target, target);
  }

  public AddressView_ViewBinding(AddressView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is not in source, naming the field
    // and both methods that depend on it.
    view = Utils.findRequiredView(source, R.id.address_street, "field 'editStreet', method 'streetFocus', and method 'streetChanged'");
    // castView checks that the found view is an EditText before it is stored in the target's
    // field.
    target.editStreet = Utils.castView(view, R.id.address_street, "field 'editStreet'", EditText.class);
    streetView = view;
    // Only hasFocus reaches the target; which view gained or lost focus is dropped.
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(android.view.View focusedView, boolean hasFocus) {
        target.streetFocus(hasFocus);
      }
    });
    // Only onTextChanged is passed on; the before and after callbacks are left empty.
    streetTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.streetChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((android.widget.TextView) view).addTextChangedListener(streetTextWatcher);
    // The city, number1, number2 and zip fields repeat the street wiring, each with its own focus
    // and change methods on the target.
    view = Utils.findRequiredView(source, R.id.address_city_edit, "field 'editCity', method 'cityFocus', and method 'cityChanged'");
    target.editCity = Utils.castView(view, R.id.address_city_edit, "field 'editCity'", EditText.class);
    cityView = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(android.view.View focusedView, boolean hasFocus) {
        target.cityFocus(hasFocus);
      }
    });
    cityTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.cityChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((android.widget.TextView) view).addTextChangedListener(cityTextWatcher);
    // The spinners get no listeners here, so unbind() only has to null them.
    target.spinnerCity = Utils.findRequiredViewAsType(source, R.id.address_city_spinner, "field 'spinnerCity'", Spinner.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.address_country, "field 'spinnerCountry'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.address_number1, "field 'editNumber1', method 'number1Focus', and method 'number1Changed'");
    target.editNumber1 = Utils.castView(view, R.id.address_number1, "field 'editNumber1'", EditText.class);
    number1View = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(android.view.View focusedView, boolean hasFocus) {
        target.number1Focus(hasFocus);
      }
    });
    number1TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.number1Changed(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((android.widget.TextView) view).addTextChangedListener(number1TextWatcher);
    view = Utils.findRequiredView(source, R.id.address_number2, "field 'editNumber2', method 'number2Focus', and method 'number2Changed'");
    target.editNumber2 = Utils.castView(view, R.id.address_number2, "field 'editNumber2'", EditText.class);
    number2View = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(android.view.View focusedView, boolean hasFocus) {
        target.number2Focus(hasFocus);
      }
    });
    number2TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.number2Changed(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((android.widget.TextView) view).addTextChangedListener(number2TextWatcher);
    view = Utils.findRequiredView(source, R.id.address_zip, "field 'editZip', method 'zipFocus', and method 'zipChanged'");
    target.editZip = Utils.castView(view, R.id.address_zip, "field 'editZip'", EditText.class);
    zipView = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(android.view.View focusedView, boolean hasFocus) {
        target.zipFocus(hasFocus);
      }
    });
    zipTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.zipChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((android.widget.TextView) view).addTextChangedListener(zipTextWatcher);
    // The error labels are plain lookups with no listeners.
    target.textStreetError = Utils.findRequiredViewAsType(source, R.id.address_street_error, "field 'textStreetError'", TextView.class);
    target.textCityError = Utils.findRequiredViewAsType(source, R.id.address_city_error, "field 'textCityError'", TextView.class);
    target.textNumber1Error = Utils.findRequiredViewAsType(source, R.id.address_number1_error, "field 'textNumber1Error'", TextView.class);
    target.textNumber2Error = Utils.findRequiredViewAsType(source, R.id.address_number2_error, "field 'textNumber2Error'", TextView.class);
    target.textZipError = Utils.findRequiredViewAsType(source, R.id.address_zip_error, "field 'textZipError'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field cleared before anything else, so a repeat call
    // meets null and throws instead of running twice.
    AddressView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editStreet = null;
    target.editCity = null;
    target.spinnerCity = null;
    target.spinnerCountry = null;
    target.editNumber1 = null;
    target.editNumber2 = null;
    target.editZip = null;
    target.textStreetError = null;
    target.textCityError = null;
    target.textNumber1Error = null;
    target.textNumber2Error = null;
    target.textZipError = null;

    // Each field gives up both its focus listener and its watcher; the held references are then
    // dropped so the view no longer keeps the target reachable.
    streetView.setOnFocusChangeListener(null);
    ((android.widget.TextView) streetView).removeTextChangedListener(streetTextWatcher);
    streetTextWatcher = null;
    streetView = null;
    cityView.setOnFocusChangeListener(null);
    ((android.widget.TextView) cityView).removeTextChangedListener(cityTextWatcher);
    cityTextWatcher = null;
    cityView = null;
    number1View.setOnFocusChangeListener(null);
    ((android.widget.TextView) number1View).removeTextChangedListener(number1TextWatcher);
    number1TextWatcher = null;
    number1View = null;
    number2View.setOnFocusChangeListener(null);
    ((android.widget.TextView) number2View).removeTextChangedListener(number2TextWatcher);
    number2TextWatcher = null;
    number2View = null;
    zipView.setOnFocusChangeListener(null);
    ((android.widget.TextView) zipView).removeTextChangedListener(zipTextWatcher);
    zipTextWatcher = null;
    zipView = null;
  }
}
