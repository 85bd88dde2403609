/*
 * Connects PoliciesFragment's view fields and click handlers to the inflated layout. The
 * constructor finds each required view by id and assigns it to the matching fragment field. For
 * nine of those views it attaches a DebouncingOnClickListener that calls a no-argument method on
 * the fragment, and it keeps each of those views in a view7f… field. unbind later uses those
 * fields to detach the listeners, after nulling the target and every view field of the fragment.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PoliciesFragment_ViewBinding implements Unbinder {
  private PoliciesFragment target;

  /**
   * These fields hold the views that received click listeners. Three of them are also stored as
   * button fields on the fragment; the other six are kept only here, so unbind can reach them.
   */
  private View view7f09044e;

  private View view7f090446;

  private View view7f090449;

  private View view7f0903f3;

  private View view7f0903f4;

  private View view7f0903f5;

  private View view7f0901c4;

  private View view7f0901c5;

  private View view7f0901c3;

  @UiThread
  public PoliciesFragment_ViewBinding(final PoliciesFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.policies_recycler, "field 'recycler'", RecyclerView.class);
    View view;
    // A single lookup serves both the button field and its click handler. The description string
    // appears in the exception thrown if the view is missing or of the wrong type.
    view = Utils.findRequiredView(source, R.id.policies_valid, "field 'buttonValid' and method 'showValidPolicies'");
    target.buttonValid = Utils.castView(view, R.id.policies_valid, "field 'buttonValid'", LinearLayout.class);
    view7f09044e = view;
    // The listener captures the final target and forwards to showValidPolicies; ButterKnife's
    // debouncing filters out rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showValidPolicies();
      }
    });
    target.textValid = Utils.findRequiredViewAsType(source, R.id.policies_valid_text, "field 'textValid'", TextView.class);
    target.textValidCount = Utils.findRequiredViewAsType(source, R.id.policies_valid_count, "field 'textValidCount'", TextView.class);
    // The invalid-policies button follows the same pattern: one lookup becomes the field, the
    // listener source and the stored view.
    view = Utils.findRequiredView(source, R.id.policies_invalid, "field 'buttonInvalid' and method 'showInvalidPolicies'");
    target.buttonInvalid = Utils.castView(view, R.id.policies_invalid, "field 'buttonInvalid'", LinearLayout.class);
    view7f090446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInvalidPolicies();
      }
    });
    target.textInvalid = Utils.findRequiredViewAsType(source, R.id.policies_invalid_text, "field 'textInvalid'", TextView.class);
    target.textInvalidCount = Utils.findRequiredViewAsType(source, R.id.policies_invalid_count, "field 'textInvalidCount'", TextView.class);
    // The offers button is bound the same way and calls showOffers on click.
    view = Utils.findRequiredView(source, R.id.policies_offers, "field 'buttonOffers' and method 'showOffers'");
    target.buttonOffers = Utils.castView(view, R.id.policies_offers, "field 'buttonOffers'", LinearLayout.class);
    view7f090449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOffers();
      }
    });
    target.textOffers = Utils.findRequiredViewAsType(source, R.id.policies_offers_text, "field 'textOffers'", TextView.class);
    target.textOffersCount = Utils.findRequiredViewAsType(source, R.id.policies_offers_count, "field 'textOffersCount'", TextView.class);
    // These views are bound as plain fields only, with no click handling.
    target.textNewPolicyWeb = Utils.findRequiredViewAsType(source, R.id.new_policy_web_label, "field 'textNewPolicyWeb'", TextView.class);
    target.layoutRefresh = Utils.findRequiredViewAsType(source, R.id.policies_refresh, "field 'layoutRefresh'", SwipeRefreshLayout.class);
    target.layoutSheetNew = Utils.findRequiredViewAsType(source, R.id.new_policy_bottom_sheet, "field 'layoutSheetNew'", LinearLayout.class);
    target.layoutSheetPay = Utils.findRequiredViewAsType(source, R.id.debt_bottom_sheet, "field 'layoutSheetPay'", LinearLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    target.layoutDebtWallet = Utils.findRequiredViewAsType(source, R.id.debt_wallet_layout, "field 'layoutDebtWallet'", LinearLayout.class);
    target.textEmptyRecycler = Utils.findRequiredViewAsType(source, R.id.policies_empty_recycler, "field 'textEmptyRecycler'", TextView.class);
    // The following six views get only a click handler and no fragment field: close, phone and web
    // on the new-policy sheet, and QR, wallet and close on the debt sheet.
    view = Utils.findRequiredView(source, R.id.new_policy_close, "method 'newClose'");
    view7f0903f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_policy_phone, "method 'phone'");
    view7f0903f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phone();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_policy_web, "method 'web'");
    view7f0903f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.web();
      }
    });
    view = Utils.findRequiredView(source, R.id.debt_qr, "method 'debtQr'");
    view7f0901c4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.debtQr();
      }
    });
    view = Utils.findRequiredView(source, R.id.debt_wallet, "method 'debtWallet'");
    view7f0901c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.debtWallet();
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
  @CallSuper
  public void unbind() {
    PoliciesFragment target = this.target;
    // A second unbind, or an unbind after clearing, throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views once the bindings are
    // released.
    target.recycler = null;
    target.buttonValid = null;
    target.textValid = null;
    target.textValidCount = null;
    target.buttonInvalid = null;
    target.textInvalid = null;
    target.textInvalidCount = null;
    target.buttonOffers = null;
    target.textOffers = null;
    target.textOffersCount = null;
    target.textNewPolicyWeb = null;
    target.layoutRefresh = null;
    target.layoutSheetNew = null;
    target.layoutSheetPay = null;
    target.progress = null;
    target.layoutDebtWallet = null;
    target.textEmptyRecycler = null;

    // Each listener holds the fragment through its captured target, so removing the listeners and
    // dropping the stored views releases both directions of the reference.
    view7f09044e.setOnClickListener(null);
    view7f09044e = null;
    view7f090446.setOnClickListener(null);
    view7f090446 = null;
    view7f090449.setOnClickListener(null);
    view7f090449 = null;
    view7f0903f3.setOnClickListener(null);
    view7f0903f3 = null;
    view7f0903f4.setOnClickListener(null);
    view7f0903f4 = null;
    view7f0903f5.setOnClickListener(null);
    view7f0903f5 = null;
    view7f0901c4.setOnClickListener(null);
    view7f0901c4 = null;
    view7f0901c5.setOnClickListener(null);
    view7f0901c5 = null;
    view7f0901c3.setOnClickListener(null);
    view7f0901c3 = null;
  }
}
