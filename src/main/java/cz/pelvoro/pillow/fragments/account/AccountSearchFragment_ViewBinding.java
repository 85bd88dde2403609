/*
 * Connects an AccountSearchFragment to its inflated layout. The constructor looks up each required
 * view by id and stores it in a field of the fragment. It also hooks six buttons to fragment
 * methods through click listeners, and unbind reverses both steps. Each clickable view is kept in
 * a field of its own here, so unbind can still detach its listener after the fragment's fields are
 * nulled. The constructor must run on the UI thread after inflation, and unbind can succeed only
 * once.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AccountSearchFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views. It is null once unbind has run, which is how a second unbind
   * call is detected.
   */
  private AccountSearchFragment target;

  /**
   * One field per button that has a listener, holding the same view as the matching fragment
   * field. These survive the nulling of the fragment's fields, so unbind can still clear their
   * listeners.
   */
  private View allClickTarget;

  private View outgoingClickTarget;

  private View incomingClickTarget;

  private View dateClickTarget;

  private View incomingWhatClickTarget;

  private View outgoingWhatClickTarget;

  @UiThread
  public AccountSearchFragment_ViewBinding(final AccountSearchFragment target, View source) {
    this.target = target;

    View view;
    // A lookup throws, naming the field in its message, when the id is absent from the layout or
    // the view has another class. So a layout change fails here at bind time rather than as a null
    // later.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.account_search_recycler, "field 'recycler'", RecyclerView.class);
    // Each button is found once as a plain View, cast for the fragment field and reused as the
    // click target, so the field and the listener share one view object.
    view = Utils.findRequiredView(source, R.id.account_search_all, "field 'buttonAll' and method 'all'");
    target.buttonAll = Utils.castView(view, R.id.account_search_all, "field 'buttonAll'", Button.class);
    allClickTarget = view;
    // The anonymous listener captures the final target. ButterKnife's debouncing base ignores a
    // click that arrives while an earlier one is still pending, so a double tap does not run all()
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.all();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_search_incoming, "field 'buttonIncoming' and method 'incoming'");
    target.buttonIncoming = Utils.castView(view, R.id.account_search_incoming, "field 'buttonIncoming'", Button.class);
    incomingClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.incoming();
      }
    });
    // The button stored as buttonOutgoing dispatches to other(), not to a method named after the
    // field.
    view = Utils.findRequiredView(source, R.id.account_search_outgoing, "field 'buttonOutgoing' and method 'other'");
    target.buttonOutgoing = Utils.castView(view, R.id.account_search_outgoing, "field 'buttonOutgoing'", Button.class);
    outgoingClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.other();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_search_date, "field 'buttonDate' and method 'date'");
    target.buttonDate = Utils.castView(view, R.id.account_search_date, "field 'buttonDate'", Button.class);
    dateClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.date();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_search_incoming_what, "field 'buttonIncomingWhat' and method 'incomingWhat'");
    target.buttonIncomingWhat = Utils.castView(view, R.id.account_search_incoming_what, "field 'buttonIncomingWhat'", Button.class);
    incomingWhatClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.incomingWhat();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_search_outgoing_what, "field 'buttonOutgoingWhat' and method 'outgoingWhat'");
    target.buttonOutgoingWhat = Utils.castView(view, R.id.account_search_outgoing_what, "field 'buttonOutgoingWhat'", Button.class);
    outgoingWhatClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.outgoingWhat();
      }
    });
    // The remaining views get no listener, so they need no click-target field.
    target.wheelSearch = Utils.findRequiredViewAsType(source, R.id.account_search_wheel_search, "field 'wheelSearch'", TextView.class);
    target.wheelLayout = Utils.findRequiredViewAsType(source, R.id.account_search_wheel_layout, "field 'wheelLayout'", LinearLayout.class);
    target.wheel = Utils.findRequiredViewAsType(source, R.id.account_search_wheel, "field 'wheel'", NumberPicker.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountSearchFragment target = this.target;
    // A second call finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so the check above holds even if a later step throws.
    this.target = null;

    // Nulling the fields lets the fragment drop its references to views that belong to a destroyed
    // layout.
    target.recycler = null;
    target.buttonAll = null;
    target.buttonIncoming = null;
    target.buttonOutgoing = null;
    target.buttonDate = null;
    target.buttonIncomingWhat = null;
    target.buttonOutgoingWhat = null;
    target.wheelSearch = null;
    target.wheelLayout = null;
    target.wheel = null;
    target.progress = null;

    // Removing each listener breaks the path from the view back to the fragment, which the
    // anonymous listener holds through its captured target.
    allClickTarget.setOnClickListener(null);
    allClickTarget = null;
    incomingClickTarget.setOnClickListener(null);
    incomingClickTarget = null;
    outgoingClickTarget.setOnClickListener(null);
    outgoingClickTarget = null;
    dateClickTarget.setOnClickListener(null);
    dateClickTarget = null;
    incomingWhatClickTarget.setOnClickListener(null);
    incomingWhatClickTarget = null;
    outgoingWhatClickTarget.setOnClickListener(null);
    outgoingWhatClickTarget = null;
  }
}
