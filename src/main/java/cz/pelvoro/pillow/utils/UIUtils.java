package cz.pelvoro.pillow.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.car.ResponseError;

import okhttp3.ResponseBody;

/**
 * Dialogs, inline field errors, the biometric check and the colours of the system bars.
 */
public class UIUtils {

    /**
     * Tag the form screens look for: while a field carries it, they re-validate it on every edit.
     */
    private static final String ERROR_TAG = "E";

    /**
     * Shows a dialog with one OK button. Nothing is shown for a null or finishing activity, which
     * happens when a callback arrives after its fragment or screen is gone.
     */
    private static void showDialog(Activity activity, CharSequence title, CharSequence message) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showError(Activity activity, int title, int message) {
        if (activity == null) return;
        showDialog(activity, activity.getString(title), activity.getString(message));
    }

    /**
     * An empty message falls back to the generic "bad response" text.
     */
    public static void showError(Activity activity, int title, String message) {
        if (activity == null) return;
        showDialog(activity, activity.getString(title),
                TextUtils.isEmpty(message) ? activity.getString(R.string.error_response) : message);
    }

    /**
     * Shows the message text of the server's ResponseError in the error body. A body that is
     * missing, already read or not a ResponseError gives the generic "bad response" text.
     */
    public static void showError(Activity activity, int title, ResponseBody errorBody) {
        String message = null;
        try {
            if (errorBody != null) {
                ResponseError error = new Gson().fromJson(errorBody.string(), ResponseError.class);
                if (error != null) {
                    message = error.getMsgText();
                }
            }
        } catch (Exception ignored) {
            // unreadable body: the generic text is shown
        }
        showError(activity, title, message);
    }

    public static void showError(Activity activity, String message) {
        showError(activity, R.string.error, message);
    }

    public static void showMessage(Activity activity, int title, String message) {
        if (activity == null) return;
        showDialog(activity, activity.getString(title), message);
    }

    /**
     * After a field loses focus: when ok, hides its error text and gives its underline the normal
     * colour; otherwise shows the error text (set by the caller's check), colours the underline
     * with the theme colour and tags the field "E" so that each edit checks it again.
     */
    public static void onFocusLost(EditText edit, TextView textError, View line, boolean ok) {
        onSoftFocusLost(edit, textError, ok);
        if (line != null) {
            Context context = line.getContext();
            line.setBackgroundColor(ok ? ContextCompat.getColor(context, R.color.line)
                    : Utils.getAttrColor(context, R.attr.baseColor));
        }
    }

    /**
     * As onFocusLost, for forms whose fields have no underline.
     */
    public static void onSoftFocusLost(EditText edit, TextView textError, boolean ok) {
        if (textError != null) {
            textError.setVisibility(ok ? View.GONE : View.VISIBLE);
        }
        if (edit != null && !ok) {
            edit.setTag(ERROR_TAG);
        }
    }

    /**
     * True when a fingerprint, face or other biometric is enrolled and usable.
     */
    public static boolean isBiometricAvailable(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the status and navigation bars (camera screens); a swipe shows them for a while.
     */
    public static void fullScreen(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Navigation bar in the page background colour.
     */
    public static void navigationBackColor(Activity activity) {
        setNavigationColor(activity, ContextCompat.getColor(activity, R.color.background));
    }

    /**
     * Navigation bar in the theme colour.
     */
    public static void navigationHardColor(Activity activity) {
        setNavigationColor(activity, Utils.getAttrColor(activity, R.attr.baseColor));
    }

    /**
     * Status bar in the theme colour with white icons.
     */
    @SuppressWarnings("deprecation")
    public static void statusWhiteTextColor(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Utils.getAttrColor(activity, R.attr.baseColor));
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(false);
    }

    /**
     * Status bar, action bar and navigation bar in the soft background colour of the theme.
     */
    @SuppressWarnings("deprecation")
    public static void statusActionNavigationSoftColor(Activity activity) {
        int color = Utils.getAttrColor(activity, R.attr.backSoftColor);
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(isLight(color));
        setNavigationColor(activity, color);
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
                actionBar.setElevation(0);
                // The title and up arrow turn dark, the titles set later too (MyTextPrimary reads barTextColor).
                activity.getTheme().applyStyle(R.style.SoftBar, true);
                if (actionBar.getCustomView() instanceof TextView)
                    ((TextView) actionBar.getCustomView()).setTextColor(Utils.getAttrColor(activity, R.attr.barTextColor));
                upArrowColor((AppCompatActivity) activity);
            }
        }
    }

    /**
     * The action bar's up arrow in the colour of its title (barTextColor).
     */
    public static void upArrowColor(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            Drawable up = ContextCompat.getDrawable(activity, R.drawable.ic_navigation_back).mutate();
            up.setTint(Utils.getAttrColor(activity, R.attr.barTextColor));
            actionBar.setHomeAsUpIndicator(up);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setNavigationColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(isLight(color));
    }

    /**
     * Light colours get dark bar icons.
     */
    private static boolean isLight(int color) {
        return ColorUtils.calculateLuminance(color | 0xff000000) > 0.5;
    }

}
