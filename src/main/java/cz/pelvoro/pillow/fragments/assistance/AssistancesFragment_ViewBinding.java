/*
 * Connects the fragment's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view, casts it, and stores it in the fragment. It also
 * attaches a debouncing click listener that forwards the click to the matching fragment method.
 * unbind reverses all of this and may be called only once.
 */
package cz.pelvoro.pillow.fragments.assistance;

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

public class AssistancesFragment_ViewBinding implements Unbinder {
  private AssistancesFragment target;

  /**
   * Kept only so unbind can detach the click listeners; views bound to a fragment field are also
   * stored here.
   */
  private View viewHistory;
  private View viewPresent;
  private View viewVehicleCall;
  private View viewPropertyCall;
  private View viewCallback;
  private View viewLocation;
  private View viewDamage;
  private View viewClose;

  /**
   * The description strings name the field or method; ButterKnife uses them in the error it throws
   * when a required view is missing or has the wrong type.
   */
  public AssistancesFragment_ViewBinding(final AssistancesFragment target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.assistance_recycler, "field 'recycler'", RecyclerView.class);
    target.layoutRefresh = Utils.findRequiredViewAsType(source, R.id.assistance_refresh, "field 'layoutRefresh'", SwipeRefreshLayout.class);
    target.assistanceBottomSheet = Utils.findRequiredViewAsType(source, R.id.assistance_bottom_sheet, "field 'assistanceBottomSheet'", LinearLayout.class);
    // One lookup serves both a field and a click handler: the view is found once, then cast for
    // the field, so the field and listener share the same instance.
    view = Utils.findRequiredView(source, R.id.assistance_history, "field 'buttonHistory' and method 'history'");
    target.buttonHistory = Utils.castView(view, R.id.assistance_history, "field 'buttonHistory'", TextView.class);
    viewHistory = view;
    // DebouncingOnClickListener drops a repeat click that comes while the previous one is still
    // being handled, so a double tap does not, for example, open the dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.history();
      }
    });
    view = Utils.findRequiredView(source, R.id.assistance_present, "field 'buttonPresent' and method 'present'");
    target.buttonPresent = Utils.castView(view, R.id.assistance_present, "field 'buttonPresent'", TextView.class);
    viewPresent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.present();
      }
    });
    target.textEmptyRecycler = Utils.findRequiredViewAsType(source, R.id.assistance_empty_recycler, "field 'textEmptyRecycler'", TextView.class);
    target.layoutLocationCallback = Utils.findRequiredViewAsType(source, R.id.assistance_location_callback, "field 'layoutLocationCallback'", LinearLayout.class);
    target.layoutPropertyCallLayout = Utils.findRequiredViewAsType(source, R.id.assistance_property_call_layout, "field 'layoutPropertyCallLayout'", LinearLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // Click-only views are not stored in the fragment; only the local field keeps them for unbind.
    view = Utils.findRequiredView(source, R.id.assistance_vehicle_call, "method 'vehicleCall'");
    viewVehicleCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vehicleCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.assistance_property_call, "method 'propertyCall'");
    viewPropertyCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.propertyCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.assistance_callback, "method 'callback'");
    viewCallback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callback();
      }
    });
    view = Utils.findRequiredView(source, R.id.assistance_location, "method 'location'");
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.location();
      }
    });
    view = Utils.findRequiredView(source, R.id.assistance_damage, "method 'damage'");
    viewDamage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.damage();
      }
    });
    view = Utils.findRequiredView(source, R.id.assistance_close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  /**
   * Nulling target first makes a second call fail with the exception below instead of touching
   * cleared views.
   */
  @Override
  public void unbind() {
    AssistancesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references to the views; calling a view-using
    // fragment method after unbind would then meet nulls.
    target.recycler = null;
    target.layoutRefresh = null;
    target.assistanceBottomSheet = null;
    target.buttonHistory = null;
    target.buttonPresent = null;
    target.textEmptyRecycler = null;
    target.layoutLocationCallback = null;
    target.layoutPropertyCallLayout = null;
    target.progress = null;

    // Detaching each listener breaks the link from the view back to the fragment through the
    // anonymous listener classes.
    viewHistory.setOnClickListener(null);
    viewHistory = null;
    viewPresent.setOnClickListener(null);
    viewPresent = null;
    viewVehicleCall.setOnClickListener(null);
    viewVehicleCall = null;
    viewPropertyCall.setOnClickListener(null);
    viewPropertyCall = null;
    viewCallback.setOnClickListener(null);
    viewCallback = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewDamage.setOnClickListener(null);
    viewDamage = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
