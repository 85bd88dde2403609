/*
 * Connects `DontKnowActivity` to its layout. The one-argument constructor searches the window's
 * decor view, finds the required `dont_know_web` WebView and stores it in `target.web`. `unbind`
 * clears that field and throws on a second call.
 */
package cz.pelvoro.pillow.activities.login;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class DontKnowActivity_ViewBinding implements Unbinder {
  private DontKnowActivity target;

  public DontKnowActivity_ViewBinding(DontKnowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DontKnowActivity_ViewBinding(DontKnowActivity target, View source) {
    this.target = target;

    target.web = Utils.findRequiredViewAsType(source, R.id.dont_know_web, "field 'web'", WebView.class);
  }

  @Override
  public void unbind() {
    DontKnowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web = null;
  }
}
