/*
 * Shows one web page in a WebView, taking the URL and the screen title from the extras set by
 * newIntent. Links the page follows load in the same view. The progress overlay is shown when each
 * page starts loading and hidden when it finishes.
 */
package cz.pelvoro.pillow.activities.assistance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;

public class WebActivity extends LoginBaseActivity {

    private static final String URL = "url";
    private static final String TITLE = "title";

    @BindView(R.id.web_web)
    WebView web;
    @BindView(R.id.progress)
    RelativeLayout progress;

    public static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);

        // data
        String url = getIntent().getStringExtra(URL);
        String title = getIntent().getStringExtra(TITLE);

        // title
        setTitle(title);

        // web view
        web.getSettings().setJavaScriptEnabled(true);
        // Loading the link in this view and returning false keeps navigation inside this screen
        // instead of handing links to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page load, including links followed from the first page, so the
                // overlay returns on each navigation.
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
        // The client is set before the first load so that page already shows the overlay.
        web.loadUrl(url);
    }
}
