/*
 * Looks up the menu screen's image, text and layout views inside a root view and stores them in a
 * MenuActivity's fields. It then wires five clickable areas to the activity's assistances,
 * reminders, chat, policies and wallet methods through debouncing click listeners. The constructor
 * does all the binding at once, and unbind reverses it by nulling the same fields and detaching
 * the listeners. Each clickable view is kept in its own field so that unbind can still reach it.
 * unbind may run only once per binding; a second call throws.
 */
package cz.pelvoro.pillow.activities.workflow;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class MenuActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is also how a repeated unbind
   * is detected.
   */
  private MenuActivity target;

  /**
   * Each of these fields holds the view found for one of the five click handlers. They are kept
   * only so that unbind can remove the listeners later.
   */
  private View view7f090393;

  private View view7f0903a3;

  private View view7f090396;

  private View view7f09039f;

  private View view7f0903a9;

  /**
   * Binds against the window's decor view, so the activity's content must already be set.
   * Otherwise the required lookups below throw.
   */
  public MenuActivity_ViewBinding(MenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MenuActivity_ViewBinding(final MenuActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is absent from source or the view is not
    // of the given class. The quoted text names the field in that error.
    target.imageWallet = Utils.findRequiredViewAsType(source, R.id.menu_wallet_image, "field 'imageWallet'", ImageView.class);
    target.imageAssistances = Utils.findRequiredViewAsType(source, R.id.menu_assistances_image, "field 'imageAssistances'", ImageView.class);
    target.imageChat = Utils.findRequiredViewAsType(source, R.id.menu_chat_image, "field 'imageChat'", ImageView.class);
    target.textChatCount = Utils.findRequiredViewAsType(source, R.id.menu_chat_count, "field 'textChatCount'", TextView.class);
    target.imageDocs = Utils.findRequiredViewAsType(source, R.id.menu_policies_image, "field 'imageDocs'", ImageView.class);
    target.textPoliciesCount = Utils.findRequiredViewAsType(source, R.id.menu_policies_count, "field 'textPoliciesCount'", TextView.class);
    target.textWallet = Utils.findRequiredViewAsType(source, R.id.menu_wallet_text, "field 'textWallet'", TextView.class);
    target.textAssistances = Utils.findRequiredViewAsType(source, R.id.menu_assistances_text, "field 'textAssistances'", TextView.class);
    // The assistances layout is both a field and a click target. It is found once, cast for the
    // field, and the same view then gets the listener.
    view = Utils.findRequiredView(source, R.id.menu_assistances, "field 'layoutAssistances' and method 'assistances'");
    target.layoutAssistances = Utils.castView(view, R.id.menu_assistances, "field 'layoutAssistances'", LinearLayout.class);
    view7f090393 = view;
    // The debouncing listener filters out rapid repeated clicks before it calls doClick, so one
    // tap reaches the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.assistances();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_reminders, "field 'layoutNotify' and method 'reminders'");
    target.layoutNotify = Utils.castView(view, R.id.menu_reminders, "field 'layoutNotify'", LinearLayout.class);
    view7f0903a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reminders();
      }
    });
    target.textChat = Utils.findRequiredViewAsType(source, R.id.menu_chat_text, "field 'textChat'", TextView.class);
    target.textDocs = Utils.findRequiredViewAsType(source, R.id.menu_policies_text, "field 'textDocs'", TextView.class);
    target.imageReminders = Utils.findRequiredViewAsType(source, R.id.menu_reminders_image, "field 'imageReminders'", ImageView.class);
    target.textReminders = Utils.findRequiredViewAsType(source, R.id.menu_reminders_text, "field 'textReminders'", TextView.class);
    target.textRemindersCount = Utils.findRequiredViewAsType(source, R.id.menu_reminders_count, "field 'textRemindersCount'", TextView.class);
    // The chat, policies and wallet containers have no field on the activity. They are looked up
    // only to attach their listeners.
    view = Utils.findRequiredView(source, R.id.menu_chat, "method 'chat'");
    view7f090396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chat();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_policies, "method 'policies'");
    view7f09039f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.policies();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_wallet, "method 'wallet'");
    view7f0903a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wallet();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local and clears the field first, so the null check makes a second unbind
    // fail immediately.
    MenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageWallet = null;
    target.imageAssistances = null;
    target.imageChat = null;
    target.textChatCount = null;
    target.imageDocs = null;
    target.textPoliciesCount = null;
    target.textWallet = null;
    target.textAssistances = null;
    target.layoutAssistances = null;
    target.layoutNotify = null;
    target.textChat = null;
    target.textDocs = null;
    target.imageReminders = null;
    target.textReminders = null;
    target.textRemindersCount = null;

    // Listeners are removed before the view references are dropped, so the views stop holding
    // inner-class listeners that point at the activity.
    view7f090393.setOnClickListener(null);
    view7f090393 = null;
    view7f0903a3.setOnClickListener(null);
    view7f0903a3 = null;
    view7f090396.setOnClickListener(null);
    view7f090396 = null;
    view7f09039f.setOnClickListener(null);
    view7f09039f = null;
    view7f0903a9.setOnClickListener(null);
    view7f0903a9 = null;
  }
}
