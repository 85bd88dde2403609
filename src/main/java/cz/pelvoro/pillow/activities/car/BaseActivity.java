/*
 * Base for the app's screens. It applies the saved theme and language, puts a centered custom
 * title in the action bar, makes the up button act as back, and pads content by the system bar
 * insets for edge-to-edge display. onCreate sets the theme before super.onCreate so it takes
 * effect for the views. onResume recreates the activity when the saved theme differs from the one
 * it was built with, and reapplies the saved language if the current locale's language differs.
 * activityIsActive tracks whether the activity is between onStart and onStop.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Theme index this instance was built with; onResume compares it with Prefs.
     */
    private int themeId;
    /**
     * True only between onStart and onStop, so callers can skip UI work while the activity is
     * stopped.
     */
    protected boolean activityIsActive = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        // Must precede super.onCreate and any inflation, because a theme set after views exist
        // does not restyle them.
        setThemeId(Prefs.getTheme(this));
        super.onCreate(savedInstanceState);

        UIUtils.navigationBackColor(this);

        // The configuration is rewritten only when the language differs. Subclasses call
        // setContentView after this, so their strings load in the saved language.
        if (!getResources().getConfiguration().locale.getLanguage().equals(Prefs.getLanguageAndroid(this))) {
            setLanguage(Prefs.getLanguageAndroid(this), false);
        }

        // With no argument the title falls back to the activity's manifest label, which subclasses
        // usually replace with their own setTitle call.
        setTitle();

        if (getSupportActionBar() != null)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back);
        UIUtils.upArrowColor(this);

        // Edge to edge, the content takes as padding the insets that the action bar and system bars hand it, so it starts
        // below the action bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (content, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            content.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onResume() {
        // For example, if Prefs now holds 1 but this instance was built with 0, it is recreated,
        // and the new instance applies the blue style in onCreate.
        if (Prefs.getTheme(this) != themeId)
            recreate();

        if (!getResources().getConfiguration().locale.getLanguage().equals(Prefs.getLanguageAndroid(this))) {
            setLanguage(Prefs.getLanguageAndroid(this), false);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityIsActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityIsActive = false;
    }

    public boolean getActivityIsActive() {
        return activityIsActive;
    }

    public void setThemeId(int id) {
        themeId = id;
        // An id outside 0 to 2 sets no style, leaving the manifest theme, but is still stored in
        // themeId. That keeps onResume from recreating the activity again and again.
        switch (id) {
            case 0:
                setTheme(R.style.AppTheme_Orange);
                break;
            case 1:
                setTheme(R.style.AppTheme_Blue);
                break;
            case 2:
                setTheme(R.style.AppTheme_Green);
                break;
        }
    }

    public void setTitle() {
        setTitle(null);
    }

    @Override
    public void setTitle(int titleId) {
        // Resource titles are routed through the String overload so they also end up in the custom
        // centered view.
        setTitle(getString(titleId));
    }

    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            // A new TextView is built on every call and replaces the previous custom view.
            TextView titleView = new TextView(getApplicationContext());
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            titleView.setTextAppearance(this, R.style.MyTextPrimary);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            getSupportActionBar().setCustomView(titleView, layoutParams);
            // Setting exactly these two flags shows the custom view and the up arrow, and turns
            // off the default title text.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);

            // If the label lookup fails, title stays null and the view shows no text.
            if (title == null)
                //noinspection EmptyCatchBlock
                try {
                    title = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).loadLabel(getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                }
            titleView.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the language to Prefs first, then changes the default locale and the base context's
     * resource configuration. Only a true recreate flag rebuilds the screen so already inflated
     * text reloads. onCreate and onResume pass false, so they never trigger a recreate loop.
     */
    protected void setLanguage(String lang, boolean recreate) {
        Locale locale = new Locale(lang);

        Prefs.setLanguageAndroid(this, lang);

        Configuration configuration = new Configuration(getResources().getConfiguration());
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        if (recreate)
            recreate();
    }

}
