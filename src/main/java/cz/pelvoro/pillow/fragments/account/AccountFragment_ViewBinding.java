/*
 * Connects the account screen's views to the fields of an AccountFragment and sends clicks on four
 * views to its history, present, debtQr and debtClose methods. The constructor looks up each view
 * in the given source view and fails if an id is missing. It keeps every clickable view in its own
 * field so that unbind can later detach the listener. unbind may run only once, and it leaves the
 * fragment's view fields null.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  /**
   * These four fields hold the clickable views, including debt_qr and debt_close, which have no
   * field on the fragment, so that unbind can still reach them to clear their listeners.
   */
  private View view7f09003c;

  private View view7f09003d;

  private View view7f0901c4;

  private View view7f0901c3;

  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.account_recycler, "field 'recycler'", RecyclerView.class);
    target.debtBottomSheet = Utils.findRequiredViewAsType(source, R.id.debt_bottom_sheet, "field 'debtBottomSheet'", LinearLayout.class);
    // The view is first looked up untyped so the same object can be cast into the field and also
    // given a click listener. The description string goes into the error raised when the id is
    // absent.
    view = Utils.findRequiredView(source, R.id.account_history, "field 'buttonHistory' and method 'history'");
    target.buttonHistory = Utils.castView(view, R.id.account_history, "field 'buttonHistory'", TextView.class);
    view7f09003c = view;
    // The debouncing listener filters out rapid repeat clicks before doClick calls into the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.history();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_present, "field 'buttonPresent' and method 'present'");
    target.buttonPresent = Utils.castView(view, R.id.account_present, "field 'buttonPresent'", TextView.class);
    view7f09003d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.present();
      }
    });
    target.layoutRefresh = Utils.findRequiredViewAsType(source, R.id.account_refresh, "field 'layoutRefresh'", SwipeRefreshLayout.class);
    target.layoutDebtWallet = Utils.findRequiredViewAsType(source, R.id.debt_wallet_layout, "field 'layoutDebtWallet'", LinearLayout.class);
    target.textEmptyRecycler = Utils.findRequiredViewAsType(source, R.id.account_empty_recycler, "field 'textEmptyRecycler'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.debt_qr, "method 'debtQr'");
    view7f0901c4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.debtQr();
      }
    });
    view = Utils.findRequiredView(source, R.id.debt_close, "method 'debtClose'");
    view7f0901c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.debtClose();
      }
    });
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // A second call throws, because the first call set target to null. Copying target into a local
    // first lets the fields be cleared after this.target is dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.debtBottomSheet = null;
    target.buttonHistory = null;
    target.buttonPresent = null;
    target.layoutRefresh = null;
    target.layoutDebtWallet = null;
    target.textEmptyRecycler = null;
    target.progress = null;

    // Clearing the listeners stops the views from holding the anonymous listeners, which capture
    // the fragment.
    view7f09003c.setOnClickListener(null);
    view7f09003c = null;
    view7f09003d.setOnClickListener(null);
    view7f09003d = null;
    view7f0901c4.setOnClickListener(null);
    view7f0901c4 = null;
    view7f0901c3.setOnClickListener(null);
    view7f0901c3 = null;
  }
}
