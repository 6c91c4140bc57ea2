/*
 * Shows an OAuth sign-in page in a WebView inside a dialog and watches each navigation for the
 * redirect URL. When the redirect arrives, its query value is reported through AuthCallback as a
 * code or an error, and the dialog closes. A ProgressDialog is shown while a page loads and hidden
 * when it finishes. Closing the dialog also wipes cookies and cache so the next sign-in starts
 * fresh. onCreate must run before dismiss or clearSession, since both use views that onCreate
 * builds.
 */
package com.lorrenia.quasato.connect.platform.instagram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class InstagramAuthDialog extends Dialog {


    private String url;
    private String redirectUrl;
    private AuthCallback callback;

    private LinearLayout container;
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Makes the WebView fill its LinearLayout container; setupWebView applies it.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);


    public InstagramAuthDialog(Context context, String url, String redirectUrl, AuthCallback callback) {
        super(context);
        this.url = url;
        this.callback = callback;
        this.redirectUrl = redirectUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, then shown and hidden by AuthWebViewClient and closed in dismiss; it must
        // exist before any page event fires.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setupWebView adds the WebView to container, so container has to be built first.
        setupWebView();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        double[] contentSize = new double[2];
        // Portrait screens get a narrower, shorter box: 1080x1920 gives 972x1152, while landscape
        // 1920x1080 gives 1440x810.
        if(screenSize.x < screenSize.y) {
            contentSize[0] = screenSize.x * 0.9;
            contentSize[1] = screenSize.y * 0.6;
        } else {
            contentSize[0] = screenSize.x * 0.75;
            contentSize[1] = screenSize.y * 0.75;
        }
        addContentView(container, new FrameLayout.LayoutParams((int) contentSize[0], (int) contentSize[1]));
    }

    private void setupWebView() {
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The client is set before loadUrl so the very first navigation is already watched for the
        // redirect.
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setLayoutParams(layoutParams);
        WebSettings webSettings = webView.getSettings();
        // Keeps typed credentials and form data out of WebView storage.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        container.addView(webView);
    }

    /**
     * Removes every cookie so a later authorize is not signed in automatically, detaches both
     * clients and turns off JavaScript so no further callbacks fire, and clears the cache
     * including disk files; it uses webView, so it needs onCreate to have run.
     */
    public void clearSession() {
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        CookieSyncManager.getInstance().sync();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The callback hears onCancel after the dialog's own back handling has closed it.
        callback.onCancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        progressDialog.dismiss();
        // Each close, whether through success, error or back, ends with the session wiped.
        clearSession();
    }

    public interface AuthCallback {
        void onSuccess(String code);

        void onCancel();

        void onError(String error);
    }

    private class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the redirect carries either the auth code or an error as its query value
            if(url.startsWith(redirectUrl)) {
                // For "…?code=abc" split on "=" gives ["…?code", "abc"], so "abc" is passed on;
                // only the text up to any next "=" is kept.
                if(url.contains("code")) {
                    String[] tmpParams = url.split("=");
                    callback.onSuccess(tmpParams[1]);
                } else if(url.contains("error")) {
                    String tmpParams[] = url.split("=");
                    // For errors the last "="-separated piece is taken; a redirect holding neither
                    // word closes the dialog with no callback.
                    callback.onError(tmpParams[tmpParams.length - 1]);
                }
                dismiss();
                // Returning true stops the WebView from loading the redirect address itself.
                return true;
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of images or scripts are ignored; only a failed main page ends the flow
            // with an error.
            if(!request.isForMainFrame()) {
                return;
            }
            callback.onError(error.getDescription().toString());
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }
}
