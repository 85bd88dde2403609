/*
 * Connects AssistancePhoneActivity's fields and its focus, text-change and click handlers to its
 * layout, and removes them again in unbind. The phone field carries three bindings at once: it
 * fills editPhone, forwards focus changes to phoneFocus and forwards edits to phoneChanged. Every
 * lookup is required, so a missing id fails during binding with the named field or method in the
 * message.
 */
package cz.pelvoro.pillow.activities.assistance;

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

public class AssistancePhoneActivity_ViewBinding implements Unbinder {
  private AssistancePhoneActivity target;

  private View phoneView;

  /**
   * Kept so that unbind can remove this exact watcher instance, since a text watcher is removed by
   * reference.
   */
  private TextWatcher phoneTextWatcher;

  private View changeView;

  public AssistancePhoneActivity_ViewBinding(AssistancePhoneActivity target) {
    // Uses the window's decor view as the search root, which requires the content view to be set
    // first.
    this(target, target.getWindow().getDecorView());
  }

  public AssistancePhoneActivity_ViewBinding(final AssistancePhoneActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.change_phone_phone, "field 'editPhone', method 'phoneFocus', and method 'phoneChanged'");
    target.editPhone = Utils.castView(view, R.id.change_phone_phone, "field 'editPhone'", EditText.class);
    phoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.phoneFocus(hasFocus);
      }
    });
    // Only onTextChanged is forwarded; the before and after hooks stay empty because the activity
    // handles just that one event.
    phoneTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    target.textPhoneError = Utils.findRequiredViewAsType(source, R.id.change_phone_error, "field 'textPhoneError'", TextView.class);
    target.linePhone = Utils.findRequiredView(source, R.id.change_phone_line, "field 'linePhone'");
    target.spinnerPhonePrefix = Utils.findRequiredViewAsType(source, R.id.change_phone_prefix, "field 'spinnerPhonePrefix'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.change_phone_change, "method 'change'");
    changeView = view;
    // Debounced so that a quick double tap does not start two server checks through change().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.change();
      }
    });
  }

  @Override
  public void unbind() {
    AssistancePhoneActivity target = this.target;
    // Calling unbind twice throws; afterwards the activity's view fields are null and the field no
    // longer reports focus or text changes.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;
    target.textPhoneError = null;
    target.linePhone = null;
    target.spinnerPhonePrefix = null;

    phoneView.setOnFocusChangeListener(null);
    ((TextView) phoneView).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    phoneView = null;

    changeView.setOnClickListener(null);
    changeView = null;
  }
}
