/*
 * Copies the views of the agent layout into the fragment's package-visible fields by resource id
 * and clears them again on unbind. The constructor throws with a message naming the field when a
 * required id is missing from the inflated view or has the wrong type, so layout edits must keep
 * every one of these ids.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AgentFragment_ViewBinding implements Unbinder {
  private AgentFragment target;

  public AgentFragment_ViewBinding(AgentFragment target, View source) {
    this.target = target;

    target.rowCompany = Utils.findRequiredViewAsType(source, R.id.agent_row_company, "field 'rowCompany'", TableRow.class);
    target.lineCompany = Utils.findRequiredView(source, R.id.agent_company_line, "field 'lineCompany'");
    target.textCompany = Utils.findRequiredViewAsType(source, R.id.agent_company, "field 'textCompany'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.agent_email, "field 'textEmail'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.agent_name, "field 'textName'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.agent_phone, "field 'textPhone'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AgentFragment target = this.target;
    // unbind works once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to the views after they are gone.
    target.rowCompany = null;
    target.lineCompany = null;
    target.textCompany = null;
    target.textEmail = null;
    target.textName = null;
    target.textPhone = null;
    target.progress = null;
  }
}
