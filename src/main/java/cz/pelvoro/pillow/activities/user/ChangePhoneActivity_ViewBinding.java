/*
 * Wires ChangePhoneActivity's phone field, error views, prefix spinner and change button to the
 * layout by id. Focus changes, text changes and debounced clicks are forwarded to the activity's
 * handlers. unbind nulls the activity's fields and removes each listener that was added, and it
 * fails if called a second time.
 */
package cz.pelvoro.pillow.activities.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
  private ChangePhoneActivity target;

  /**
   * The view and watcher are kept so unbind can remove these exact listener instances.
   */
  private View editPhoneView;
  private TextWatcher editPhoneWatcher;
  private View changeButton;

  /**
   * Uses the window's decor view, so the content view must be set before binding.
   */
  public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.change_phone_phone, "field 'editPhone', method 'phoneFocus', and method 'phoneChanged'");
    target.editPhone = Utils.castView(view, R.id.change_phone_phone, "field 'editPhone'", EditText.class);
    editPhoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.phoneFocus(hasFocus);
      }
    });
    editPhoneWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.phoneChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editPhoneWatcher);
    target.textPhoneError = Utils.findRequiredViewAsType(source, R.id.change_phone_error, "field 'textPhoneError'", TextView.class);
    target.linePhone = Utils.findRequiredView(source, R.id.change_phone_line, "field 'linePhone'");
    // The spinner gets no listener; change() reads its selected position when the button is
    // pressed.
    target.spinnerPhonePrefix = Utils.findRequiredViewAsType(source, R.id.change_phone_prefix, "field 'spinnerPhonePrefix'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.change_phone_change, "method 'change'");
    changeButton = view;
    // Rapid repeated taps are ignored after the first, so change() does not launch
    // AuthorizeActivity twice from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.change();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePhoneActivity target = this.target;
    // Calling unbind on a binding that was already released throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;
    target.textPhoneError = null;
    target.linePhone = null;
    target.spinnerPhonePrefix = null;

    // Removal goes through the saved view references, because the target's fields were nulled just
    // above.
    editPhoneView.setOnFocusChangeListener(null);
    ((TextView) editPhoneView).removeTextChangedListener(editPhoneWatcher);
    editPhoneWatcher = null;
    editPhoneView = null;
    changeButton.setOnClickListener(null);
    changeButton = null;
  }
}
