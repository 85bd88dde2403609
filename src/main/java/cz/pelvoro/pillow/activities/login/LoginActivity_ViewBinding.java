/*
 * Wires `LoginActivity`'s views and handlers. The constructor looks up each required view under
 * the source root and stores typed views in the activity's fields. It attaches listeners that
 * forward clicks or PIN edits to activity methods. The views that carry listeners are also kept
 * here, so `unbind` can detach exactly those listeners later. `unbind` may run only once per
 * binding: it nulls the activity fields, removes the PIN watcher and clears each click listener.
 */
package cz.pelvoro.pillow.activities.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by `unbind`; a null here is how a repeated `unbind` call is detected.
   */
  private LoginActivity target;

  /**
   * Views with listeners are kept apart from the activity's fields, because some of them (from
   * `pinEditLayoutView` on) have no activity field at all, and `unbind` needs a handle on each one
   * to clear its listener.
   */
  private View pinEditView;
  /**
   * Held so that `unbind` can pass this same instance to `removeTextChangedListener`; a different
   * watcher object would not be removed.
   */
  private TextWatcher pinTextWatcher;
  private View passwordMethodView;
  private View pinMethodView;
  private View touchMethodView;
  private View problemsView;
  private View languageView;
  private View changeUserView;
  private View dontKnowView;
  private View language1View;
  private View language2View;
  private View language3View;
  private View pinEditLayoutView;
  private View clientView;
  private View notClientView;
  private View loginPasswordView;
  private View carView;
  private View helpView;
  private View photoView;
  private View photoCloseView;
  private View kmView;
  private View languageCloseView;
  private View greenView;
  private View tryAgainView;

  /**
   * Uses the window's decor view as the search root, so every ID is resolved anywhere in the
   * window's view tree; the content view must already be set, or the required lookups throw.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * `target` is final because every anonymous listener below captures it and calls back into the
   * activity.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // One local is reused for every view that also gets a listener, then copied into the matching
    // field before the next lookup overwrites it.
    View view;
    // The PIN field is fetched as a plain View and cast in a second step, because the same object
    // also receives the text watcher and is stored in `pinEditView`. The description string is
    // used in the error message when the ID is missing.
    view = Utils.findRequiredView(source, R.id.login_pin, "field 'editPin' and method 'afterPinChanged'");
    target.editPin = Utils.castView(view, R.id.login_pin, "field 'editPin'", EditText.class);
    pinEditView = view;
    // Only `afterTextChanged` forwards anything; the other two methods are required by
    // `TextWatcher` and do nothing. Every edit of the PIN calls `afterPinChanged` with the field's
    // current `Editable`.
    pinTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterPinChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(pinTextWatcher);
    // Fields that have no handler are found and cast in one call; they need no cleanup in `unbind`
    // beyond being nulled.
    target.textPinHint = Utils.findRequiredViewAsType(source, R.id.login_pin_hint, "field 'textPinHint'", TextView.class);
    target.layoutPin = Utils.findRequiredViewAsType(source, R.id.login_pin_layout, "field 'layoutPin'", LinearLayout.class);
    target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.login_password_layout, "field 'layoutPassword'", LinearLayout.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'editPassword'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.login_method_password, "field 'imagePassword' and method 'password'");
    target.imagePassword = Utils.castView(view, R.id.login_method_password, "field 'imagePassword'", ImageView.class);
    passwordMethodView = view;
    // `DebouncingOnClickListener` ignores a click that follows another debounced click before the
    // main thread re-enables clicks, so a quick double tap does not run `password()` twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.password();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_method_pin, "field 'imagePin' and method 'pin'");
    target.imagePin = Utils.castView(view, R.id.login_method_pin, "field 'imagePin'", ImageView.class);
    pinMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_method_touch, "field 'imageTouch' and method 'touch'");
    target.imageTouch = Utils.castView(view, R.id.login_method_touch, "field 'imageTouch'", ImageView.class);
    touchMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.touch();
      }
    });
    // `login_problems` is both a field (`textProblems`) and a click source, so it appears twice in
    // `unbind`: once as a nulled field and once as a cleared listener.
    view = Utils.findRequiredView(source, R.id.login_problems, "field 'textProblems' and method 'problems'");
    target.textProblems = Utils.castView(view, R.id.login_problems, "field 'textProblems'", TextView.class);
    problemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.problems();
      }
    });
    // These screen containers, the photo counters and the two bottom sheets only receive
    // references; the activity shows or fills them itself.
    target.layoutStart = Utils.findRequiredViewAsType(source, R.id.login_start_layout, "field 'layoutStart'", RelativeLayout.class);
    target.layoutLogged = Utils.findRequiredViewAsType(source, R.id.login_logged_layout, "field 'layoutLogged'", RelativeLayout.class);
    target.layoutMethod = Utils.findRequiredViewAsType(source, R.id.login_method_layout, "field 'layoutMethod'", LinearLayout.class);
    target.layoutNoConnection = Utils.findRequiredViewAsType(source, R.id.login_no_connection_layout, "field 'layoutNoConnection'", RelativeLayout.class);
    target.layoutProblems = Utils.findRequiredViewAsType(source, R.id.login_problems_layout, "field 'layoutProblems'", LinearLayout.class);
    target.textCarCount = Utils.findRequiredViewAsType(source, R.id.bottom_main_photo_car_count, "field 'textCarCount'", TextView.class);
    target.textKmCount = Utils.findRequiredViewAsType(source, R.id.bottom_main_photo_km_count, "field 'textKmCount'", TextView.class);
    target.textPhotoCount = Utils.findRequiredViewAsType(source, R.id.main_photo_count, "field 'textPhotoCount'", TextView.class);
    target.layoutSheetLanguage = Utils.findRequiredViewAsType(source, R.id.language_bottom_sheet, "field 'layoutSheetLanguage'", LinearLayout.class);
    target.layoutSheetPhoto = Utils.findRequiredViewAsType(source, R.id.main_photo_bottom_sheet, "field 'layoutSheetPhoto'", LinearLayout.class);
    // The language icon opens the flow whose three entries, `language_1` to `language_3`, are
    // bound further below.
    view = Utils.findRequiredView(source, R.id.main_language, "field 'imageLanguage' and method 'language'");
    target.imageLanguage = Utils.castView(view, R.id.main_language, "field 'imageLanguage'", ImageView.class);
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.language();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_change_user, "field 'textUsers' and method 'changeUser'");
    target.textUsers = Utils.castView(view, R.id.login_change_user, "field 'textUsers'", TextView.class);
    changeUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUser();
      }
    });
    // `castView` and `findRequiredViewAsType` throw if the view under the ID has a different type;
    // for example, `progress` must be a `RelativeLayout` in every layout variant.
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    target.animation = Utils.findRequiredViewAsType(source, R.id.login_animation, "field 'animation'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.login_dont_know, "field 'textDontKnow' and method 'dontKnow'");
    target.textDontKnow = Utils.castView(view, R.id.login_dont_know, "field 'textDontKnow'", TextView.class);
    dontKnowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dontKnow();
      }
    });
    // Each language entry has its own handler method rather than one shared handler with an index,
    // so adding a fourth entry needs a new field, method, listener and `unbind` lines.
    view = Utils.findRequiredView(source, R.id.language_1, "field 'textLanguage1' and method 'language1'");
    target.textLanguage1 = Utils.castView(view, R.id.language_1, "field 'textLanguage1'", TextView.class);
    language1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.language1();
      }
    });
    view = Utils.findRequiredView(source, R.id.language_2, "field 'textLanguage2' and method 'language2'");
    target.textLanguage2 = Utils.castView(view, R.id.language_2, "field 'textLanguage2'", TextView.class);
    language2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.language2();
      }
    });
    view = Utils.findRequiredView(source, R.id.language_3, "field 'textLanguage3' and method 'language3'");
    target.textLanguage3 = Utils.castView(view, R.id.language_3, "field 'textLanguage3'", TextView.class);
    language3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.language3();
      }
    });
    // From here on, views bind only a method and set no activity field, so these stored references
    // are the only way `unbind` can reach them.
    view = Utils.findRequiredView(source, R.id.login_pin_edit_layout, "method 'pinEditLayoutClick'");
    pinEditLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinEditLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_start_client, "method 'client'");
    clientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.client();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_start_not_client, "method 'notClient'");
    notClientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notClient();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_login, "method 'loginPassword'");
    loginPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginPassword();
      }
    });
    // The car, km, close and photo views belong to the photo bottom sheet and the main screen;
    // each click is forwarded unchanged to the matching activity method.
    view = Utils.findRequiredView(source, R.id.bottom_main_photo_car, "method 'car'");
    carView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.car();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_help, "method 'help'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_photo, "method 'photo'");
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photo();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_main_photo_close, "method 'photoClose'");
    photoCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_main_photo_km, "method 'km'");
    kmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.km();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_language_close, "method 'languageClose'");
    languageCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.languageClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_green, "method 'green'");
    greenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.green();
      }
    });
    // `tryAgain` is the handler of `login_try_again`, the last view bound. Any view added here
    // also needs a field above and a matching clearing step in `unbind`.
    view = Utils.findRequiredView(source, R.id.login_try_again, "method 'tryAgain'");
    tryAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgain();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local and then nulled before any cleanup, so a second call fails
    // fast with `IllegalStateException` instead of touching views that are already released.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the views; code in the activity that
    // runs after this and uses them gets a `NullPointerException`.
    target.editPin = null;
    target.textPinHint = null;
    target.layoutPin = null;
    target.layoutPassword = null;
    target.editPassword = null;
    target.imagePassword = null;
    target.imagePin = null;
    target.imageTouch = null;
    target.textProblems = null;
    target.layoutStart = null;
    target.layoutLogged = null;
    target.layoutMethod = null;
    target.layoutNoConnection = null;
    target.layoutProblems = null;
    target.textCarCount = null;
    target.textKmCount = null;
    target.textPhotoCount = null;
    target.layoutSheetLanguage = null;
    target.layoutSheetPhoto = null;
    target.imageLanguage = null;
    target.textUsers = null;
    target.progress = null;
    target.animation = null;
    target.textDontKnow = null;
    target.textLanguage1 = null;
    target.textLanguage2 = null;
    target.textLanguage3 = null;

    ((TextView) pinEditView).removeTextChangedListener(pinTextWatcher);
    // The watcher was removed from the PIN field just above using this exact instance, so the
    // reference can now be released.
    pinTextWatcher = null;
    pinEditView = null;
    // Clearing each listener removes the view's reference to an anonymous listener that captures
    // the activity, then the view reference itself is dropped.
    passwordMethodView.setOnClickListener(null);
    passwordMethodView = null;
    pinMethodView.setOnClickListener(null);
    pinMethodView = null;
    touchMethodView.setOnClickListener(null);
    touchMethodView = null;
    problemsView.setOnClickListener(null);
    problemsView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    changeUserView.setOnClickListener(null);
    changeUserView = null;
    dontKnowView.setOnClickListener(null);
    dontKnowView = null;
    language1View.setOnClickListener(null);
    language1View = null;
    language2View.setOnClickListener(null);
    language2View = null;
    language3View.setOnClickListener(null);
    language3View = null;
    pinEditLayoutView.setOnClickListener(null);
    pinEditLayoutView = null;
    // The views that have no activity field are cleared the same way; skipping any of them would
    // leave that view holding a listener that still calls into the activity.
    clientView.setOnClickListener(null);
    clientView = null;
    notClientView.setOnClickListener(null);
    notClientView = null;
    loginPasswordView.setOnClickListener(null);
    loginPasswordView = null;
    carView.setOnClickListener(null);
    carView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    photoCloseView.setOnClickListener(null);
    photoCloseView = null;
    kmView.setOnClickListener(null);
    kmView = null;
    languageCloseView.setOnClickListener(null);
    languageCloseView = null;
    greenView.setOnClickListener(null);
    greenView = null;
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}
