/*
 * Binds the six view fields of an account header holder by looking up their ids in the holder's
 * inflated view, and clears them again on unbind. The constructor fills every field as soon as it
 * runs. unbind nulls its own reference to the holder before clearing the fields, so a second call
 * throws instead of quietly repeating.
 */
package cz.pelvoro.pillow.adapters.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AccountAdapter$AccountHeaderHolder_ViewBinding implements Unbinder {
  private AccountAdapter.AccountHeaderHolder target;

  public AccountAdapter$AccountHeaderHolder_ViewBinding(AccountAdapter.AccountHeaderHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the view or the view is not of the
    // given class; the quoted field name appears in that error message.
    target.button = Utils.findRequiredViewAsType(source, R.id.account_header_button, "field 'button'", Button.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.account_header_text, "field 'text'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.account_header_title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.account_header_image, "field 'image'", ImageView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.account_header_image_layout, "field 'layout'", RelativeLayout.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.account_header_desc, "field 'desc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountAdapter.AccountHeaderHolder target = this.target;
    // A null target means unbind already ran once for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
    target.text = null;
    target.title = null;
    target.image = null;
    target.layout = null;
    target.desc = null;
  }
}
