/*
 * Sets an EditHolder's title and value fields from a row and clears them on unbind. The
 * constructor runs through ButterKnife.bind; unbind may be called only once per binding.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.MyEditText;

public class EditHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is caught.
   */
  private EditHolder target;

  @UiThread
  public EditHolder_ViewBinding(EditHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.holder_edit_title, "field 'title'", TextView.class);
    // The cast targets MyEditText rather than TextView, so a plain EditText under this id fails
    // the binding.
    target.value = Utils.findRequiredViewAsType(source, R.id.holder_edit_value, "field 'value'", MyEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditHolder target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.value = null;
  }
}
