package com.lorrenia.quasato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlEncoder;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.ApiCallbackBase;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.publish.upload.UploadListener;
import com.lorrenia.quasato.publish.upload.UploadManager;
import com.lorrenia.quasato.publish.upload.UploadState;
import com.lorrenia.quasato.share.ShareHelper4;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.share.model.ShareType;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.login.LoginDialogActivity;
import com.lorrenia.quasato.user.model.FollowResponseBean;
import com.lorrenia.quasato.user.model.LoginCancelEvent;
import com.lorrenia.quasato.user.model.LoginEvent;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.util.ProfileNavigator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.URLDecoder;

import org.json.JSONObject;

@Deprecated
public class WebViewActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance. Each onCreate overwrites it with its intent's id
     * and each onDestroy resets it to empty, so it holds the most recently created page's id until
     * any instance is destroyed.
     */
    public static String webViewActId = "";
    /**
     * Assigned "PlayerActivity" when the page sends the playrecording command; nothing in this
     * class resets it.
     */
    public static String lastPlayerActivity = "";
    AppSettings commonComponent;
    LoadingDialog loadingView;
    @BindView(R.id.back_iv)
    ImageView backIv;
    private String webViewFrom;
    @BindView(R.id.search_iv)
    ImageView searchIv;
    private UploadListener uploadListener;
    @BindView(R.id.titlebar)
    RelativeLayout titleBar;
    @BindView(R.id.title_tv)
    TextView titleTV;
    private KeyboardUtils.FullScreenKeyboardHandler pageStateHelper;
    /**
     * Stays null unless the caller passed a title; while it is null, onReceivedTitle may show the
     * page's own title instead.
     */
    String toolbarTitle = null;
    @BindView(R.id.webview)
    WebView webView;
    String webViewUrl = "";
    /**
     * Inline HTML, loaded only when webViewUrl is empty; none of the start helpers in this class
     * puts this extra.
     */
    String webViewData = "";
    String webViewBaseUrl = "";
    boolean isShowTitle = true;
    private boolean ruleOpened = false;
    private boolean eventsTracksOpened = false;
    private boolean dialogOpened = false;

    /**
     * Delegates to the four-argument form with an empty source tag.
     */
    @Deprecated
    public static void start(Context context, String webViewBaseUrl, String webViewActId) {
        start(context, webViewBaseUrl, webViewActId, "");
    }

    /**
     * Launches through startWithParams with an empty source tag, a null title and showTitle false.
     * The title bar therefore starts hidden unless a showBar=1 parameter in the URL turns it on
     * later.
     */
    @Deprecated
    public static void start(Context context, String webViewBaseUrl, String webViewActId, String webViewFrom) {
        startWithParams(context, webViewBaseUrl, webViewActId, "", null, false);
    }

    /**
     * A promotion_id parameter found in the URL replaces webViewId. The page is loaded from
     * buildUrl's output, and the untouched base is also stored as an extra. When the context is
     * not an Activity, FLAG_ACTIVITY_NEW_TASK is added, because Android requires a new task when
     * starting an activity from a non-activity context.
     */
    @Deprecated
    public static void startWithParams(Context context, String webViewBaseUrl, String webViewId, String from, String
            title, boolean showTitle) {
        String[] parts = splitQuery(webViewBaseUrl);
        try {
            for (int i = 0; i < parts.length; ++i) {
                String part = parts[i];
                if (part.contains("promotion_id=")) {
                    webViewId = part.split("=")[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String webViewUrl = buildUrl(webViewBaseUrl, webViewId);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewBaseUrl", webViewBaseUrl);
        intent.putExtra("webViewUrl", webViewUrl);
        intent.putExtra("toolbarTitle", title);
        intent.putExtra("isShowTitle", showTitle);
        intent.putExtra("webViewActId", webViewId);
        intent.putExtra("webview_from", from);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String buildUrl(String url, String webViewActId) {
        String baseUrl = url;
        // A null or empty base becomes empty, so the result then begins with ?.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "";
        }
        String userId = UserManager.INSTANCE.getCurrentUserId();
        String oauthToken = UserPreferences.INSTANCE.getOauthToken();
        String appVer = CommonUtils.getAppVersion();
        String clientInfo = CommonUtils.getClientInfo();

        boolean isLogin = UserManager.INSTANCE.isLogin();
        // Logged-out users send an empty user_uid, while the token is still sent as
        // UserPreferences returns it.
        if (!isLogin) {
            userId = "";
        }

        System.out.println("=======baseUrl -> " + url);

        final String getUrlBuilder = baseUrl + (baseUrl.contains("?") ? "&" : "?")
                + UrlEncoder.encode("device") + "=" + UrlEncoder.encode(("android" + "," + AppConfig.INSTANCE.getAppName() + "," + appVer + ","
                + "phone" + "," + clientInfo))
                + "&" + UrlEncoder.encode("user_uid") + "=" + UrlEncoder.encode(userId)
                + "&" + UrlEncoder.encode("oauth_token") + "=" + UrlEncoder.encode(oauthToken)
                + "&" + UrlEncoder.encode("app_version") + "=" + UrlEncoder.encode(ScreenUtils2.getAppVersionName());
        return getUrlBuilder;
    }

    @OnClick({R.id.back_iv})
    void clickWebViewBack() {
        closePage();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The keyboard handler created here is detached in onDestroy.
        pageStateHelper = KeyboardUtils.createFullScreenHandler(this);
        // Binding must come before the searchIv, titleBar and titleTV uses below, because those
        // fields stay null until ButterKnife assigns them.
        ButterKnife.bind(this);
        searchIv.setVisibility(View.INVISIBLE);
        QuasaToApplication.getAppComponent().injectWebViewActivity(this);
        webViewFrom = getIntent().getStringExtra("webview_from");
        toolbarTitle = getIntent().getStringExtra("toolbarTitle");
        webViewBaseUrl = getIntent().getStringExtra("webViewBaseUrl");
        webViewUrl = getIntent().getStringExtra("webViewUrl");
        Logger2.info("WebViewActivity : 首次 " + webViewBaseUrl);
        //标题是否显示，默认显示
        isShowTitle = getIntent().getBooleanExtra("isShowTitle", true);
        webViewData = getIntent().getStringExtra("webViewData");
        webViewActId = getIntent().getStringExtra("webViewActId");
        // A bar hidden here can still be shown later by updateTitleBar when a URL contains
        // showBar=1.
        if (!isShowTitle) {
            titleBar.setVisibility(View.GONE);
        }
        // Relies on the extras read above: it chooses between webViewUrl and webViewData and puts
        // toolbarTitle into titleTV.
        setupWebView();
        // The chrome client's progress callback shows and hides this dialog, which is created only
        // after loading has been started.
        loadingView = new LoadingDialog(this);

        // Both callbacks are empty; the listener is registered with UploadManager in onResume and
        // removed in onPause.
        uploadListener = new UploadListener() {
            @Override
            public void onProgress(long recordId, int progress) {

            }

            @Override
            public void onStateChanged(long recordId, UploadState state) {

            }
        };
        subscribeLoginEvents();
    }

    /**
     * Both subscriptions deliver on the main thread because their handlers call WebView methods,
     * which Android requires on the UI thread. Both subscriptions are passed to addDisposable.
     */
    private void subscribeLoginEvents() {
        addDisposable(RxBus.getInstance().toObservable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    onLoginEvent(event);
                }));
        addDisposable(RxBus.getInstance().toObservable(LoginCancelEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    onLoginCancelEvent(event);
                }));
    }

    /**
     * Reloads the current page once a login completes.
     */
    private void onLoginEvent(LoginEvent event) throws Exception {
        webView.reload();
    }

    /**
     * Cancelling login steps back one entry in the WebView history, leaving the page that asked
     * for the login.
     */
    private void onLoginCancelEvent(LoginCancelEvent event) throws Exception {
        webView.goBack();
    }

    /**
     * Pairs with onResume: the upload listener is removed here and re-added there, so it is
     * registered only while the page is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        UploadManager.getInstance().removeListener(uploadListener);
    }

    /**
     * Returns early if the WebView is missing, in which case the upload listener is not re-added
     * either.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView == null)
            return;
        webView.onResume();
        refreshOnResume();
        UploadManager.getInstance().addListener(uploadListener);
    }

    /**
     * Clears the shared static id before tearing down the WebView and keyboard handler, then calls
     * super last.
     */
    @Override
    protected void onDestroy() {
        webViewActId = "";
        destroyWebView();
        if (pageStateHelper != null) {
            pageStateHelper.detach();
        }
        super.onDestroy();
    }

    /**
     * Detaches the WebView from its parent before destroy(). A failure in destroy is logged rather
     * than thrown, so onDestroy still reaches super.onDestroy.
     */
    private void destroyWebView() {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        try {
            webView.destroy();
        } catch (Exception e) {
            Logger2.e("destroy webView error");
        }
    }

    // Shows or hides the title bar according to the showBar / barTitle parameters of the url
    private void updateTitleBar(String url) {
        // Matching runs on the URL-decoded form; if decoding fails, the raw URL is used.
        String urlDecoded = url;
        try {
            urlDecoded = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // showBar=0 anywhere in the URL hides the bar; showBar=1 shows it with the barTitle
            // value, or an empty title if there is none. With neither present, the bar is left as
            // it is.
            if (!urlDecoded.contains("showBar=0")) {
                if (urlDecoded.contains("showBar=1")) {
                    String title = "";
                    if (urlDecoded.contains("?")) {
                        String paramStr = urlDecoded.substring(urlDecoded.indexOf("?") + 1);
                        // Example: ?showBar=1&barTitle=Top%20Songs decodes to ...&barTitle=Top
                        // Songs, giving the title Top Songs. split("=")[1] keeps only the text up
                        // to any second =.
                        if (paramStr.contains("&")) {
                            String[] parts = paramStr.split("&");
                            try {
                                for (int i = 0; i < parts.length; ++i) {
                                    String part = parts[i];
                                    if (part.contains("barTitle=")) {
                                        title = part.split("=")[1];
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (paramStr.contains("barTitle=")) {
                            title = paramStr.substring(paramStr.indexOf("barTitle=") + "barTitle=".length());
                        }
                    }
                    // Setting isShowTitle lets later onReceivedTitle calls update the title again.
                    isShowTitle = true;
                    titleBar.setVisibility(View.VISIBLE);
                    titleTV.setText(title);
                }
            } else {
                titleBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * JavaScript is enabled only when there is something to load. A URL takes precedence over
     * inline HTML, and only the URL path goes through updateTitleBar. DOM storage is turned on and
     * the default cache mode is used.
     */
    public void setupWebView() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        titleTV.setText(toolbarTitle);
        webView.setWebViewClient(webViewClient);
        Logger2.debug("setupWebView: webViewUrl " + webViewBaseUrl);
        if (!TextUtils.isEmpty(webViewUrl)) {
            webView.getSettings().setJavaScriptEnabled(true);
            updateTitleBar(webViewUrl);
            webView.loadUrl(webViewUrl);
        } else if (!TextUtils.isEmpty(webViewData)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadData(webViewData, "text/html", "UTF-8");
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        webView.setWebChromeClient(webChromeClient);
    }

    WebViewClient webViewClient = new WebViewClient() {
        // Every navigation inside the page comes through here, including links the page uses to
        // call into the app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("url to load: " + url);
            if (url.startsWith("imy://")) {

                try {
                    Uri uri = Uri.parse(url);
                    String key = uri.getHost();
                    Logger2.debug("WebViewActivity", "key: " + key + ",\n" + "params"
                            + uri.getQuery());
                    if ("back".equals(key)) {
                        closePage();
                        finish();
                    } else if ("opendialog".equals(key)) {
                        dialogOpened = true;
                    } else if ("hidedialog".equals(key)) {
                        dialogOpened = false;
                    } else if ("loginpage".equals(key)) {
                        // Request code 8 gets no special handling in onActivityResult; this page
                        // reacts to login through the LoginEvent and LoginCancelEvent
                        // subscriptions.
                        Intent intent = new Intent(WebViewActivity.this, LoginDialogActivity.class);
                        startActivityForResult(intent, 8);
                    } else if ("facebook".equals(key)) {
                        // text, url and img become the share title, link and image; each is null
                        // if the page leaves it out.
                        String text = uri.getQueryParameter("text");
                        String shareUrl = uri.getQueryParameter("url");
                        String imgUrl = uri.getQueryParameter("img");

                        ShareParams shareParams = new ShareParams();
                        shareParams.title = text;
                        shareParams.imageUrl = imgUrl;
                        shareParams.link = shareUrl;

                        ShareHelper4.INSTANCE.shareGeneric(false, WebViewActivity.this,
                                ShareType.TYPE_FACEBOOK.getTypeId(), shareParams);
                    } else if ("playrecording".equals(key)) {
                        // The recording is played only after fetchRecording succeeds, with a web
                        // log record and the source tag shown; an error does nothing.
                        lastPlayerActivity = "PlayerActivity";
                        String recordingId = uri.getQueryParameter("recordingId");
                        QuasaToApplication.getAppComponent().getApiClient().fetchRecording(recordingId,
                                new ApiCallbackBase<Recordings>() {
                                    @Override
                                    public void onSuccess(Recordings recording) {
                                        PlayerFacade.playRecording(
                                                recording,
                                                PlayerConfig.createFromLogRecord(LogRecordBean.obtain("web", "web")),
                                                "source_web_view_activity"
                                        );
                                    }

                                    @Override
                                    public void onError(String errorMessage) {

                                    }
                                }
                        );
                    } else if ("getfreevip".equals(key)) {
                        requestFreeVip();
                    } else if ("recordsong".equals(key)) {
                        // The song parameter must be a JSON object with all ten keys read below. A
                        // missing or non-convertible value throws JSONException, which is caught,
                        // so no recording starts.
                        String songJsonStr = uri.getQueryParameter("song");
                        try {
                            JSONObject jsonObject = new JSONObject(songJsonStr);
                            String id = jsonObject.getString("id");
                            String artist = jsonObject.getString("artist");
                            String cover = jsonObject.getString("cover_image");
                            String songName = jsonObject.getString("title");
                            String description = jsonObject.getString("description");
                            boolean isVip = jsonObject.getBoolean("is_vip");
                            int tokenPrice = jsonObject.getInt("token_price");
                            int hookStart = jsonObject.getInt("hook_start");
                            int hookEnd = jsonObject.getInt("hook_end");
                            int status = jsonObject.getInt("status");
                            SMMediaBean smMediaBean = new SMMediaBean();
                            smMediaBean.setSongId(id)
                                    .setSongerName(artist)
                                    .setCoverImgUrl(cover)
                                    .setSongName(songName)
                                    .setDescription(description)
                                    .setVip(isVip)
                                    .setTokenPrice(tokenPrice)
                                    .setHookStart(hookStart)
                                    .setHookEnd(hookEnd)
                                    .setStatus(status)
                                    .setIndex(-1);
                            // Only smMediaBean.song is handed on, with index -1.
                            CollabJoiner.recordSong(WebViewActivity.this, smMediaBean.song, -1, WebViewActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("songdetail".equals(key)) {
                        String songId = uri.getQueryParameter("songId");
                        String songName = uri.getQueryParameter("songTitle");
                        ProfileNavigator.openSongDetail(WebViewActivity.this, songName, songId);
                    } else if ("follow".equals(key)) {
                        String userId = uri.getQueryParameter("userId");
                        // An empty userId is consumed without sending any request; the unfollow
                        // branch below does the same.
                        if (TextUtils.isEmpty(userId)) {
                            return true;
                        }
                        // On success, the page's window.follow() is called so it can update its
                        // own state; the null check covers webView being null when the response
                        // arrives.
                        UserManager.INSTANCE.follow(getClass().getName(), userId).subscribe(new ApiSubscriber<FollowResponseBean>() {

                            @Override
                            public void onNetworkError() {
                                Logger2.debug("WebViewActivity", "follow error: network error");
                            }

                            @Override
                            public void showError(int errorCode, String message) {
                                // Shows the server's message if there is one, otherwise the
                                // follow_fail string.
                                ToastUtilsKt.showToast(!StringUtils.isEmpty(message) ? message : ResourceUtils.getString(R.string.follow_fail));
                                Logger2.debug("WebViewActivity", "follow error: " + message);

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(FollowResponseBean model) {
                                Logger2.debug("WebViewActivity", "follow: " + userId);
                                if (webView == null) {
                                    return;
                                }
                                webView.loadUrl("javascript:window.follow()");
                            }
                        });
                    } else if ("unfollow".equals(key)) {
                        String userId = uri.getQueryParameter("userId");
                        if (TextUtils.isEmpty(userId)) {
                            return true;
                        }
                        // Mirrors follow, except that errors are only logged and success calls
                        // window.unfollow().
                        UserManager.INSTANCE.unfollow("WebViewActivity", userId).subscribe(new ApiSubscriber<EmptyResponse>() {

                            @Override
                            public void onNetworkError() {
                                Logger2.debug("WebViewActivity", "network error");

                            }

                            @Override
                            public void showError(int errorCode, String message) {
                                Logger2.debug("WebViewActivity", "unfollow error: " + message);

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(EmptyResponse model) {
                                Logger2.debug("WebViewActivity", "unfollow: " + userId);
                                if (webView == null) {
                                    return;
                                }
                                webView.loadUrl("javascript:window.unfollow()");
                            }
                        });

                    } else if ("recording".equals(key)) {
                        try {
                            // The recording parameter holds JSON that Gson maps onto Recordings;
                            // any parse or join exception is caught and printed.
                            String recordingStr = uri.getQueryParameter("recording");
                            Gson gson = new Gson();
                            Recordings recordings = gson.fromJson(recordingStr, Recordings.class);
                            CollabJoiner.joinRecording(WebViewActivity.this, recordings, -1, WebViewActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("openRule".equals(key)) {
                        ruleOpened = true;
                    } else if ("hideRule".equals(key)) {
                        ruleOpened = false;
                    } else if ("openEventstracks".equals(key)) {
                        eventsTracksOpened = true;
                    } else if ("hideEventstracks".equals(key)) {
                        eventsTracksOpened = false;
                    } else if (UrlRouter.INSTANCE.isSupportedUrl(url)) {
                        UrlRouter.INSTANCE.openDeepLink(WebViewActivity.this, url, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            // Ordinary links update the title bar from their own showBar and barTitle parameters
            // before loading in this same WebView.
            updateTitleBar(url);
            try {
                view.loadUrl(url);
            } catch (Exception e) {
                Logger2.debug("webview exception");
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger2.debug("WebViewActivity", "====" + newProgress);
            // Example: progress 45 shows the loading dialog and 80 or above hides it, so the
            // dialog stays until the page is mostly loaded.
            if (newProgress >= 80) {
                loadingView.hideLoading();
            } else {
                loadingView.showLoading();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A page title is applied only while the bar is shown and no explicit title was passed
            // in.
            if (isShowTitle) {
                if (toolbarTitle == null) {//没有设置过标题则显示页面标题
                    titleTV.setText(title);
                }
            }
        }
    };

    private void requestFreeVip() {

        Observable<UserModel> vipResp = UserManager.INSTANCE.getFreeVip();
        ApiSubscriber<UserModel> callback = new ApiSubscriber<UserModel>() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void showError(int errorCode, String message) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(UserModel model) {

            }
        };
        vipResp.subscribe(callback);
        addDisposable(callback.getDisposable());
    }

    /**
     * Checks in order: an open rule overlay, then an open event-tracks overlay, each toggled
     * through page JavaScript; then WebView history; and only then closePage and finish. The flags
     * are not cleared here; they change only when the page sends hideRule or hideEventstracks.
     */
    @Override
    public void onBackPressed() {
        if (webView == null)
            return;
        if (ruleOpened) {
            try {
                webView.loadUrl("javascript:app.itermsShow();");
            } catch (Exception e) {
                Logger2.debug("webview exception");
            }
        } else if (eventsTracksOpened) {
            try {
                webView.loadUrl("javascript:app.eventstracksToggle()");
            } catch (Exception e) {
                Logger2.debug("webview exception");
            }
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closePage();
            finish();
        }
    }

    public void closePage() {
        ProfileNavigator.handleWebPageClose(this);
    }

    private static String[] splitQuery(String url) {
        try {
            url = "" + URLDecoder.decode(url, "UTF-8");
            System.out.println("===url is " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String query = url.substring(url.indexOf("?") + 1);
        return query.split("&");
    }

    private void refreshOnResume() {
    }

    @Override
    public String getPageName() {
        return "web";
    }
}
