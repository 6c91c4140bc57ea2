/*
 * Registers the named bridge calls a WebFragment page can make, each as an anonymous
 * JsonMethodHandler added to the fragment under a string name through addJsHandler. Handlers read
 * fields from the parsed JSON object. They then act on the fragment or its activity, post events
 * on RxBus, start sharing, navigation or payment, or answer through the ResultCallback with a JSON
 * string or a failure reason. register adds the inline handlers and then calls the private
 * register helpers, which each add one more handler. Asynchronous handlers keep their
 * subscriptions in one static CompositeDisposable shared by every caller, which dispose() tears
 * down.
 */
package com.lorrenia.quasato.web;

import android.text.TextUtils;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.live.network.GiftRepository;
import com.lorrenia.live.model.response.StatisticsAssetsResponse;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.helper.UrlHelper;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.connect.presenter.ConnectPresenter;
import com.lorrenia.quasato.connect.presenter.facebook.FacebookConnect;
import com.lorrenia.quasato.general.utils.FeedbackMailer;
import com.lorrenia.quasato.growth.purse.PurseTaskManager;
import com.lorrenia.quasato.pay.GooglePayRequest;
import com.lorrenia.quasato.profile.badge.ProfileLevelHolder;
import com.lorrenia.quasato.profile.badge.ProfileNobleInfo;
import com.lorrenia.quasato.profile.badge.ProfileStub;
import com.lorrenia.quasato.share.ShareHelper4;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.share.model.ShareType;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.connect.bean.BaseConnectModel;
import com.lorrenia.quasato.user.connect.bean.FacebookConnectModel;
import com.lorrenia.quasato.util.ProfileNavigator;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

import org.json.JSONObject;

public class JsBridgeHandlers {

    /**
     * Static, so async work from every registered fragment lands in the same container;
     * addDisposable creates it lazily and dispose resets it to null.
     */
    private static CompositeDisposable disposables;

    /**
     * Adds every inline handler first, then the grouped ones from the private helpers; each
     * anonymous handler captures the final fragment.
     */
    public static void register(final WebFragment fragment) {
        fragment.addJsHandler("sendEvent", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // A missing "event" key makes getString throw JSONException out of handleJson.
                // Each case only posts a fresh object of a distinct type on RxBus, so subscribers
                // choose by type; nothing is sent through the callback.
                String event = json.getString("event");

                switch (event) {
                    case "reloadProfileData":
                        ProfileStub profileStub = new ProfileStub();
                        RxBus.getInstance().post(profileStub);
                        break;
                    case "updateNobleUserData":
                        // noble_icon is required here; without it getString throws before anything
                        // is posted. The icon goes to ProfileNobleInfo together with true.
                        String nobleIcon = json.getString("noble_icon");
                        ProfileNobleInfo profileNobleInfo = new ProfileNobleInfo(true, nobleIcon);
                        RxBus.getInstance().post(profileNobleInfo);
                        break;
                    case "updateFamilyInfo":
                        ProfileLevelHolder profileLevelHolder = new ProfileLevelHolder();
                        RxBus.getInstance().post(profileLevelHolder);
                        break;
                    // Unrecognised event names are dropped without an answer.
                    default:
                        break;

                }
            }
        });
        fragment.addJsHandler("toast", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // Required key; the toast shows the message text exactly as the page sent it.
                String message = json.getString("message");
                ToastUtilsKt.showToast(message);
            }
        });
        fragment.addJsHandler("setTitle", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                String text = json.getString("title");
                fragment.setTitle(text);
            }
        });
        fragment.addJsHandler("setNavigationColor", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                String colorString = json.getString("color");
                fragment.setNavigationColor(colorString);
            }
        });
        fragment.addJsHandler("showNavigation", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // The "show" key is required; getBoolean throws when it is absent.
                boolean show = json.getBoolean("show");
                fragment.showNavigation(show);
            }
        });
        fragment.addJsHandler("showLoadingDialog", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                boolean show = json.getBoolean("show");
                fragment.showLoadingDialog(show);
            }
        });
        fragment.addJsHandler("setNavigationTextColor", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                String colorString = json.getString("color");
                fragment.setNavigationTextColor(colorString);
            }
        });

        fragment.addJsHandler("close", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                Logger.log("close click");
                // Finishes the hosting activity rather than removing the fragment, so the whole
                // web page closes.
                fragment.getActivity().finish();
            }
        });
        fragment.addJsHandler("getAuth", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // Answers with a hand-built JSON object holding the user id and the OAuth token
                // and secret read from stored preferences; nothing is read from the request.
                String token = UserPreferences.UserSettings.getOauthToken();
                String secret = UserPreferences.UserSettings.getOauthSecret();
                callback.onSuccess(String.format(
                    "{\"uid\": \"%s\", \"oauth_token\": \"%s\", \"oauth_secret\": \"%s\"}",
                    UserManager.INSTANCE.getUserId(), token, secret));
            }
        });
        fragment.addJsHandler("getMCC", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                String mccMnc = NetworkUtils.getMccMnc(fragment.getContext());
                // Keeps only the first three characters, the mobile country code: "310260" becomes
                // {"mcc": "310"}, while a value of three characters or fewer is passed whole.
                String result = String.format("{\"mcc\": \"%s\"}", mccMnc.length() > 3 ? mccMnc.substring(0, 3) : mccMnc);
                callback.onSuccess(result);
            }
        });
        fragment.addJsHandler("getContentLanguage", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // Wraps the device content language under the key X-Content-Languages.
                String result = String.format("{\"X-Content-Languages\": \"%s\"}", DeviceUtils.getContentLanguage());
                callback.onSuccess(result);
            }
        });
        fragment.addJsHandler("getInstalledBlackApps", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // Whatever getInstalledBlackApps returns is rendered with toString through %s and
                // sent as a quoted string value.
                callback.onSuccess(String.format("{\"soft_black\": \"%s\"}", PurseTaskManager.INSTANCE.getInstalledBlackApps()));
            }
        });
        fragment.addJsHandler("getInstalledWhiteApps", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // Same shape as the black list answer, under the key soft_white.
                callback.onSuccess(String.format("{\"soft_white\": \"%s\"}", PurseTaskManager.INSTANCE.getInstalledWhiteApps()));
            }
        });

        fragment.addJsHandler("share", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // All five keys are optional; getStringOrNull turns missing ones into null instead
                // of throwing.
                String title = getStringOrNull(json, "title");
                String content = getStringOrNull(json, "content");
                String img = getStringOrNull(json, "img");
                String link = getStringOrNull(json, "link");
                String typeName = getStringOrNull(json, "typeName");

                // A non-empty typeName shares straight to one app. Any tag other than the WhatsApp
                // or Facebook tag matches neither branch and nothing is shared.
                if (!StringUtils.isEmpty(typeName)) {
                    // 分享web的title，content，img url至whatsApp/facebook
                    ShareParams shareParams = new ShareParams();
                    shareParams.title = title;
                    shareParams.content = content;
                    shareParams.imageUrl = img;
                    shareParams.link = link;
                    // The first argument is false here and in showShareButton, and true in
                    // vip_share.
                    if (typeName.equals(ShareType.TYPE_WHATSAPP.getTag())) {
                        //分享到whatsapp
                        ShareHelper4.INSTANCE.shareGeneric(false, fragment.getActivity(), ShareType.TYPE_WHATSAPP.getTypeId(), shareParams);
                    } else if (typeName.equals(ShareType.TYPE_FACEBOOK.getTag())) {
                        //分享到facebook
                        ShareHelper4.INSTANCE.shareGeneric(false, fragment.getActivity(), ShareType.TYPE_FACEBOOK.getTypeId(), shareParams);
                    }
                } else {
                    // With no title from the page, the string resource template is filled with the
                    // fragment's current web title.
                    String shareTitle = (TextUtils.isEmpty(title) ?
                            ResourceUtils.getString(R.string.share_web_activity_title_template, fragment.getWebTitle()) :
                            title);

                    // Shares through shareToChat with true as the last argument; no answer is sent
                    // through the callback.
                    ShareHelper4.INSTANCE.shareToChat(shareTitle, content, img, link, true);
                }
            }
        });

        // Same parsing and direct-to-app branch as share, but the fallback opens the fragment's
        // own share sheet instead of sharing at once.
        fragment.addJsHandler("showShareButton", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                String title = getStringOrNull(json, "title");
                String content = getStringOrNull(json, "content");
                String img = getStringOrNull(json, "img");
                String link = getStringOrNull(json, "link");
                String typeName = getStringOrNull(json, "typeName");

                if (!StringUtils.isEmpty(typeName)) {
                    // 分享web的title，content，img url至whatsApp/facebook
                    ShareParams shareParams = new ShareParams();
                    shareParams.title = title;
                    shareParams.content = content;
                    shareParams.imageUrl = img;
                    shareParams.link = link;
                    if (typeName.equals(ShareType.TYPE_WHATSAPP.getTag())) {
                        //分享到whatsapp
                        ShareHelper4.INSTANCE.shareGeneric(false, fragment.getActivity(), ShareType.TYPE_WHATSAPP.getTypeId(), shareParams);
                    } else if (typeName.equals(ShareType.TYPE_FACEBOOK.getTag())) {
                        //分享到facebook
                        ShareHelper4.INSTANCE.shareGeneric(false, fragment.getActivity(), ShareType.TYPE_FACEBOOK.getTypeId(), shareParams);
                    }
                } else {
                    String shareTitle = (TextUtils.isEmpty(title) ?
                            ResourceUtils.getString(R.string.share_web_activity_title_template, fragment.getWebTitle()) :
                            title);
                    // Packs the resolved title and the raw fields, with openInApp set to true, for
                    // the fragment's sheet.
                    WebShareData shareData = new WebShareData(shareTitle, content, img, link, true);
                    fragment.showShareSheet(shareData);
                }
            }
        });

        // Differs from share in passing true to shareGeneric, and in its fallback, which hands the
        // raw title, possibly null, to shareToApps with no template title.
        fragment.addJsHandler("vip_share", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                String title = getStringOrNull(json, "title");
                String content = getStringOrNull(json, "content");
                String img = getStringOrNull(json, "img");
                String link = getStringOrNull(json, "link");
                String typeName = getStringOrNull(json, "typeName");

                if (!StringUtils.isEmpty(typeName)) {
                    // 分享web的title，content，img url至whatsApp/facebook
                    ShareParams shareParams = new ShareParams();
                    shareParams.title = title;
                    shareParams.content = content;
                    shareParams.imageUrl = img;
                    shareParams.link = link;
                    if (typeName.equals(ShareType.TYPE_WHATSAPP.getTag())) {
                        //分享到whatsapp
                        ShareHelper4.INSTANCE.shareGeneric(true, fragment.getActivity(), ShareType.TYPE_WHATSAPP.getTypeId(), shareParams);
                    } else if (typeName.equals(ShareType.TYPE_FACEBOOK.getTag())) {
                        //分享到facebook
                        ShareHelper4.INSTANCE.shareGeneric(true, fragment.getActivity(), ShareType.TYPE_FACEBOOK.getTypeId(), shareParams);
                    }
                } else {
                    ShareHelper4.INSTANCE.shareToApps(title, content, img, link);
                }

            }
        });

        fragment.addJsHandler("appsupport", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // The subject joins app name, "_Android_", OS version, "_" and app version, so
                // name "App", OS "13" and version "2.1" give "App_Android_13_2.1". The request
                // JSON is not read.
                String senderSubject = ResourceUtils.getString(R.string.app_name) + "_Android_" + ScreenUtils2.getOsVersion() + "_" + CommonUtils.getAppVersion();
                String senderContent = ResourceUtils.getString(R.string.feedback_new_content);
                FeedbackMailer.sendFeedback(fragment.getActivity(), senderSubject, senderContent);
            }
        });

        fragment.addJsHandler("recharge", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // "from" is read as a string and then parsed. When it is missing, getStringOrNull
                // gives null and Integer.valueOf throws NumberFormatException out of handleJson,
                // as it does for non-numeric text. Navigation uses the application context, not
                // the activity.
                int from = Integer.valueOf(getStringOrNull(json, "from"));
                ProfileNavigator.openRecharge(QuasaToApplication.getAppContext(), from);
            }
        });

        fragment.addJsHandler("joinedContest", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // Sets the joined flag first and only then calls onContestJoined.
                UrlHelper.INSTANCE.setJoinedContest(true);
                UrlHelper.INSTANCE.onContestJoined();
            }
        });

        // Each helper below adds exactly one handler to the same fragment.
        registerShareDialog(fragment);
        registerAssetHandlers(fragment);
        registerDeepLinkHandler(fragment);
        registerPayHandler(fragment);
        registerFacebookHandler(fragment);
        registerStatusBarHandler(fragment);
    }

    private static void registerAssetHandlers(final WebFragment fragment) {
        // Fetches the gold balance and answers later: the subscriber captures the callback and
        // uses it after handleJson has returned.
        fragment.addJsHandler("syncAssets", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                ApiSubscriber<StatisticsAssetsResponse> subscriber = new ApiSubscriber<StatisticsAssetsResponse>() {

                    @Override
                    public void onData(StatisticsAssetsResponse response) {
                        sendAssets(response);
                    }

                    private void sendAssets(StatisticsAssetsResponse response) {
                        // Defaults to 0 when the response or its data is null, so the page gets a
                        // number rather than a failure. A current_gold of 1500 gives
                        // {"currentMoney": 1500}.
                        long currentMoney = 0L;
                        if (response != null) {
                            if (response.data != null) {
                                currentMoney = response.data.current_gold;
                            }
                        }
                        // Locale.US keeps %d in ASCII digits whatever the device locale.
                        String result = String.format(Locale.US, "{\"currentMoney\": %d}", currentMoney);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void showError(int code, String error) {

                    }

                    @Override
                    public void onFinish() {
                        // Reports failure when getMode() returns false; which outcomes lead to
                        // that is decided by ApiSubscriber.
                        if (!getMode()) {
                            callback.onFailure("net error");
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }
                };
                GiftRepository.INSTANCE.getGoldAssets().subscribe(subscriber);
                // Kept in the shared container so dispose() can cancel a request still in flight.
                addDisposable(subscriber.getDisposable());
            }
        });
    }

    private static void registerShareDialog(final WebFragment fragment) {
        fragment.addJsHandler("showShareDialog", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // A new helper per call; it holds the isContested flag for that one request.
                WebShareHelper webShareHelper = new WebShareHelper();
                webShareHelper.requestActivity(json);
            }
        });
    }

    private static void registerDeepLinkHandler(final WebFragment fragment) {
        fragment.addJsHandler("openAppWithDeepLink", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                // Any exception, including a missing deep_link key, becomes a "failed" answer
                // instead of leaving handleJson.
                try {
                    String deeplink = json.getString("deep_link");
                    // The answer follows the boolean returned by UrlRouter.open.
                    if (UrlRouter.INSTANCE.open(QuasaToApplication.getAppContext(), deeplink)) {
                        callback.onSuccess("success");
                    } else {
                        callback.onFailure("failed");
                    }
                } catch (Exception e) {
                    callback.onFailure("failed");
                }
            }
        });
    }

    private static void registerPayHandler(final WebFragment fragment) {
        fragment.addJsHandler("payGoogle", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                try {
                    String sku = json.getString("sku");
                    GooglePayRequest request = new GooglePayRequest(fragment.getActivity(), sku);
                    // prepare() emits a Boolean that onPayResult maps to an answer; the
                    // subscription goes into the shared container. A missing sku or a throwing
                    // constructor lands in the catch and answers "failed".
                    addDisposable(request.prepare().subscribe( v -> onPayResult(callback, v)));
                } catch (Exception e) {
                    callback.onFailure("failed");
                }
            }

            private void onPayResult(ResultCallback callback, Boolean v) throws Exception {
                // Unboxes v; true answers success and false answers failure.
                if (v) {
                    callback.onSuccess("success");
                } else {
                    callback.onFailure("failed");
                }
            }
        });
    }

    private static void registerFacebookHandler(final WebFragment fragment) {
        fragment.addJsHandler("connectFacebook", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                try {
                    ConnectPresenter.ConnectFlowView listener = new ConnectPresenter.ConnectFlowView() {
                        @Override
                        public <T extends BaseConnectModel> void onModelLoaded(T model) {
                            // Each callback clears the singleton's listener before answering, so
                            // the singleton no longer references this request's callback.
                            FacebookConnect.getInstance().setListener(null);
                            // Only a FacebookConnectModel counts; its token comes back as
                            // {"token": "..."}, and any other model type fails.
                            if (model instanceof FacebookConnectModel) {
                                String token = model.token;
                                String result = String.format("{\"token\": \"%s\"}", token);
                                callback.onSuccess(result);
                            } else {
                                callback.onFailure("failed");
                            }
                        }

                        @Override
                        public void onComplete() {
                            // onComplete always answers with a failure.
                            FacebookConnect.getInstance().setListener(null);
                            callback.onFailure("failed");
                        }
                    };

                    // The listener is set before authorize starts the flow, so any result
                    // delivered from then on finds it.
                    FacebookConnect.getInstance().setListener(listener);
                    FacebookConnect.getInstance().authorize(fragment.getActivity());
                } catch (Exception e) {
                    callback.onFailure("failed");
                }
            }
        });
    }

    private static void registerStatusBarHandler(final WebFragment fragment) {
        fragment.addJsHandler("statusBarStyle", new JsonMethodHandler() {
            @Override
            public void handleJson(JSONObject json, ResultCallback callback) throws Exception {
                try {
                    // A missing or non-boolean statusBarStyle key answers "failed"; on success
                    // nothing is sent back.
                    boolean textColorIsDark = json.getBoolean("statusBarStyle");
                    fragment.setStatusBarStyle(textColorIsDark);
                } catch (Exception e) {
                    callback.onFailure("failed");
                }
            }
        });
    }

    /**
     * Any exception, such as a missing key, gives null, which callers treat as an absent field.
     */
    private static String getStringOrNull(JSONObject json, String name) {
        try {
            return json.getString(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the container on first use, and again after dispose() reset it; null disposables are
     * ignored.
     */
    public static void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Disposes every stored subscription and drops the container. A disposed CompositeDisposable
     * disposes anything added to it later, so setting it to null lets addDisposable start fresh.
     * Calling this twice, or before anything was added, does nothing.
     */
    public static void dispose() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }
}
