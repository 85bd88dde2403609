/*
 * Shows a web page full screen in a WebView built in code, with JavaScript, plugins, zoom controls
 * and fit-to-width layout switched on. It loads the URL from the intent and sends the stored REST
 * uid in a "RestUid" header.
 */
package cz.pelvoro.pillow.activities.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

    private static final String URL = "url";

    WebView webView;
    String url;

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        // Together with overview mode, pages are laid out at their own width and then zoomed out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // instruct the WebView to load url
                return false;
            }
        });
        // The WebView is the whole content view; no layout resource is used.
        setContentView(webView);
        url = getIntent().getStringExtra(URL);
        // Extra headers passed to loadUrl apply only to this first request; pages reached by
        // following links inside the view are loaded without them.
        Map<String, String> headers = new HashMap<>();
        headers.put("RestUid", Prefs.getRestUid(this));
        webView.loadUrl(url, headers);
    }
}
