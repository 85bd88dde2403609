/*
 * Looks up the seven views of a km list row under a source view and stores them in the fields of a
 * KmsAdapter.ItemHolder, then clears those fields again on unbind. Each lookup is by resource id
 * and fails if the view is missing or, for the typed ones, is of another class.
 */
package cz.pelvoro.pillow.adapters.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class KmsAdapter$ItemHolder_ViewBinding implements Unbinder {
  private KmsAdapter.ItemHolder target;

  public KmsAdapter$ItemHolder_ViewBinding(KmsAdapter.ItemHolder target, View source) {
    this.target = target;

    target.picture = Utils.findRequiredViewAsType(source, R.id.holder_kms_picture, "field 'picture'", ImageView.class);
    target.spz = Utils.findRequiredViewAsType(source, R.id.holder_kms_spz, "field 'spz'", TextView.class);
    target.km = Utils.findRequiredViewAsType(source, R.id.holder_kms_km, "field 'km'", TextView.class);
    target.datetime = Utils.findRequiredViewAsType(source, R.id.holder_kms_datetime, "field 'datetime'", TextView.class);
    target.sent = Utils.findRequiredViewAsType(source, R.id.holder_kms_sent, "field 'sent'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.holder_kms_arrow, "field 'arrow'", ImageView.class);
    target.line = Utils.findRequiredView(source, R.id.holder_kms_line, "field 'line'");
  }

  @Override
  public void unbind() {
    KmsAdapter.ItemHolder target = this.target;
    // Unbinding works only once: the target reference is cleared before the fields, so a second
    // call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picture = null;
    target.spz = null;
    target.km = null;
    target.datetime = null;
    target.sent = null;
    target.arrow = null;
    target.line = null;
  }
}
