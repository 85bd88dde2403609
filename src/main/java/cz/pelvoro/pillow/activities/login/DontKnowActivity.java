/*
 * Shows a help screen as a WebView that renders a localized HTML string and then tints the text
 * with the theme text color once loading finishes. Each `<li>` in the string is wrapped in its own
 * styled `<ul>`. `newIntent` builds the launch intent. `onCreate` must set the layout and bind
 * before using `web`, because `ButterKnife.bind` is what fills that field.
 */
package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

public class DontKnowActivity extends BaseActivity {

    @BindView(R.id.dont_know_web)
    WebView web;

    public static Intent newIntent(Context context) {
        return new Intent(context, DontKnowActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dont_know);
        // Binding must come after `setContentView` so `dont_know_web` exists in the view tree;
        // before this line `web` is still null.
        ButterKnife.bind(this);

        UIUtils.statusActionNavigationSoftColor(this);

        web.setBackgroundColor(Utils.getAttrColor(this, R.attr.backSoftColor));
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Images from the network are blocked, while images that can load without the network
        // still load automatically.
        web.getSettings().setBlockNetworkImage(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.getSettings().setGeolocationEnabled(false);
        web.getSettings().setNeedInitialFocus(false);
        web.getSettings().setSaveFormData(false);
        // JavaScript is needed because `onPageFinished` injects a `javascript:` URL to set the
        // body text color.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setMinimumFontSize(16);
        web.getSettings().setStandardFontFamily("sans-serif-light");

        setTitle(R.string.first_login);
        // Each item becomes its own one-item list indented by 1ch; for example
        // `<li>a</li><li>b</li>` turns into `<ul …><li>a</li></ul><ul …><li>b</li></ul>`.
        String text = "<html><head></head><body>" + getString(R.string.dont_know_text)
                .replaceAll("<li>", "<ul style='padding-left: 1ch; margin: 0.7ex 0px 0.7ex 0px; font-family: MyFont; src: url'><li>")
                .replaceAll("</li>", "</li></ul>") + "</body></html>";
        web.loadData(text, "text/html; charset=utf-8", "UTF-8");
        web.setWebViewClient(new WebViewClient() {
            // For a color of 0xFF212121, `toHexString` gives "ff212121", and `substring(2)` leaves
            // "#212121" for the CSS `color` property.
            @Override
            public void onPageFinished(WebView view, final String url) {
                // Apply the theme text color once the page is loaded (drops the alpha part of the color)
                String color = "#" + Integer.toHexString(ContextCompat.getColor(DontKnowActivity.this, R.color.textColor)).substring(2);
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"" + color + "\");");

            }
        });
    }
}
