/*
 * Shows the online payment page in a WebView and detects its end by watching for the return URL.
 * onCreateView reads the start URL and the first flag, then asks the server for the return URL.
 * showWeb loads the page only after that reply, so finishUrl is set before any navigation is
 * checked. When a redirect reaches the return URL with a status, PayActivity is started with the
 * paid result. Once PayActivity returns, this fragment removes itself through MenuActivity.
 */
package cz.pelvoro.pillow.fragments.account;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.PayActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineFragment extends BaseFragment{

    public final static String TAG = "OnlineFragment";

    private final static String START_URL = "url";
    private final static String FIRST = "first";
    /**
     * Request code that links the PayActivity launch to onActivityResult.
     */
    private final static int REQUEST_PAID = 100;

    private String startUrl;
    private boolean first;

    /**
     * Return URL from the server. It is null until getThePayReturnURL succeeds, and the page is
     * not loaded before then.
     */
    private String finishUrl;

    @BindView(R.id.online_web)
    WebView web;

    public static OnlineFragment newInstance(String startUrl, boolean first) {
        OnlineFragment fragment = new OnlineFragment();

        Bundle b = new Bundle();
        b.putString(START_URL, startUrl);
        b.putBoolean(FIRST, first);

        fragment.setArguments(b);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online, container, false);
        ButterKnife.bind(this, v);

        startUrl = getArguments().getString(START_URL);
        first = getArguments().getBoolean(FIRST);

        getThePayReturnURL();

        // Enabled here while the return-URL request is still running, so the setting is in place
        // before showWeb loads the page.
        web.getSettings().setJavaScriptEnabled(true);

        return v;
    }

    private void getThePayReturnURL() {
        Api.getService(getContext()).getThePayReturnURL(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful() && getContext() != null) {
                    ResponseCode rc = response.body();
                    finishUrl = rc.getCode();
                    showWeb();
                } else {
                    // Without a return URL the payment page is never loaded.
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    private void showWeb() {
        web.loadUrl(startUrl);
        web.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the return URL itself. For example, a
            // URL with finishUrl and "status=2" counts as paid, while status=3 counts as not paid.
            // When the fragment is detached, it returns false and the URL loads normally.
            private boolean handleUrl(String url) {
                // the payment ends with a redirect to the return URL carrying the payment status
                if (url.contains(finishUrl) && url.contains("status")) {
                    if (getContext() != null) {
                        boolean paid = url.contains("status=2");
                        Intent i = PayActivity.newIntent(getContext(), first, paid);
                        startActivityForResult(i, REQUEST_PAID);
                        return true;
                    }
                }

                return false;
            }

            // String-based callback for older API levels. The overload below serves API level N
            // and later, and both route to handleUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            // Only defers to the base class.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Any result from PayActivity, paid or not, closes this screen. The resultCode is not read,
     * and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PAID && getActivity() != null) {
            ((MenuActivity) getActivity()).removeFragment();
        }
    }
}
