/*
 * Sets KmsFragment's recycler field to the kms_recycler view under the given root; unbind clears
 * it, and a second unbind throws IllegalStateException.
 */
package cz.pelvoro.pillow.fragments.car;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class KmsFragment_ViewBinding implements Unbinder {
  private KmsFragment target;

  public KmsFragment_ViewBinding(KmsFragment target, View source) {
    this.target = target;

    // Fails if the layout lacks that id or the view is not a RecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.kms_recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    KmsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
