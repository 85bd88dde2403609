/*
 * Generated view binding for RiskRP1Adapter.RiskRp1Holder. The constructor looks up six required
 * TextViews in the item view by their ids and stores them in the holder's name and value fields,
 * and unbind() later sets those fields to null again. Binding runs once, from ButterKnife.bind in
 * the holder's constructor.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class RiskRP1Adapter$RiskRp1Holder_ViewBinding implements Unbinder {
  private RiskRP1Adapter.RiskRp1Holder target;

  public RiskRP1Adapter$RiskRp1Holder_ViewBinding(RiskRP1Adapter.RiskRp1Holder target, View source) {
    this.target = target;

    target.name1 = Utils.findRequiredViewAsType(source, R.id.risk_rp1_name_1, "field 'name1'", TextView.class);
    target.name2 = Utils.findRequiredViewAsType(source, R.id.risk_rp1_name_2, "field 'name2'", TextView.class);
    target.name3 = Utils.findRequiredViewAsType(source, R.id.risk_rp1_name_3, "field 'name3'", TextView.class);
    target.value1 = Utils.findRequiredViewAsType(source, R.id.risk_rp1_value_1, "field 'value1'", TextView.class);
    target.value2 = Utils.findRequiredViewAsType(source, R.id.risk_rp1_value_2, "field 'value2'", TextView.class);
    target.value3 = Utils.findRequiredViewAsType(source, R.id.risk_rp1_value_3, "field 'value3'", TextView.class);
  }

  @Override
  public void unbind() {
    RiskRP1Adapter.RiskRp1Holder target = this.target;
    // Unbinding works only once: the first call clears the stored target, so any later call
    // reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name1 = null;
    target.name2 = null;
    target.name3 = null;
    target.value1 = null;
    target.value2 = null;
    target.value3 = null;
  }
}
