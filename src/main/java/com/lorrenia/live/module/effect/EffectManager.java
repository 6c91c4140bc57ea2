/*
 * Keeps the server's catalogue of chat effects (bubbles, cards, barrages, name highlights, noble
 * skins) and the current user's chosen effect of each kind, and makes sure each effect's zip
 * package is on disk. loadAllEffects fills the five lists, then downloadResources splits their
 * entries into packages already stored locally, which are parsed on an RxJava io thread, and
 * packages still to fetch, which go into one FileDownloader batch. Both paths end in
 * applyLocalResources, which writes file paths and colors onto the matching catalogue entries. The
 * find methods start a first load lazily, and the user getters swap a selection that has no image
 * for the catalogue entry that does. The lists and flags are shared by network callbacks, download
 * callbacks and the io worker.
 */
package com.lorrenia.live.module.effect;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.download.DownloadCallback;
import com.lorrenia.live.download.DownloadManager;
import com.lorrenia.live.download.DownloadTask;
import com.lorrenia.live.model.response.EffectInfoResponse;
import com.lorrenia.live.model.response.UserEffectInfoResponse;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.live.network.HttpClient;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.EffectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * effect 管理类
 */

public class EffectManager {

    /**
     * Single shared instance, created on first getInstance call under a class lock with a second
     * null check.
     */
    private static EffectManager instance;
    private String tag = EffectManager.class.getSimpleName();
    /**
     * Turns icon URLs into zip names, unzip folder names and file paths under the effect storage
     * directory.
     */
    private EffectResourcesHelper helper = new EffectResourcesHelper();
    /**
     * Nine-patch background looked up inside an unzipped package for bubbles, barrages and cards;
     * the plain image below is used only for noble skins.
     */
    private String bgNinePatchName = "background_android.9.png";
    private String bgImageName = "background_android.png";

    /**
     * Catalogue lists, replaced as a whole on each successful loadAllEffects; all five stay null
     * until the first success, which ensurePreloaded reads as "never loaded".
     */
    private List<EffectModel> bubbles;//bubble
    private List<EffectModel> cards;//card
    private List<EffectModel> barrages;//barrage
    private List<EffectModel> nameHighs;//name_high
    private List<EffectModel> nobles;//noble
    //网络获取聊天气泡和聊天弹幕信息
    private EffectModel userBubble;//bubble
    private EffectModel userCard;//card
    private EffectModel userBarrage;//barrage
    private EffectModel userNameHigh;//name_high
    private EffectModel userNoble;//noble

    /**
     * Handle returned by DownloadManager for the most recent download batch.
     */
    private DownloadTask resourceTask;
    /**
     * Counts failed catalogue requests in a row: failures 1 and 2 retry and failure 3 reports, so
     * there are at most three attempts per run.
     */
    private int effectRetryCount = 0;
    /**
     * True from the start of a catalogue request until its success or failure callback.
     */
    private boolean loadingEffects = false;//防止并发请求
    /**
     * Same retry rule as effectRetryCount for the user request, but reset only on success.
     */
    private int userRetryCount = 0;
    /**
     * Set when a download batch starts and cleared in onAllCompleted, so only one batch runs at a
     * time.
     */
    private boolean downloadingResources = false;
    /**
     * Wall-clock milliseconds of the last refreshEffects call that actually ran; 0 lets the first
     * call always run.
     */
    private long lastPreloadTime = 0;

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    /**
     * The server's selection may arrive without img; in that case it is replaced by the catalogue
     * entry with the same privilegeId, which holds img once applyLocalResources has run. If there
     * is no such entry, userBubble becomes null and stays null.
     */
    public EffectModel getUserBubble() {
        if (userBubble != null && TextUtils.isEmpty(userBubble.img)) {
            userBubble = findBubble(userBubble.privilegeId);
        }
        return userBubble;
    }

    /**
     * Same resolution as getUserBubble, against the barrage list.
     */
    public EffectModel getUserBarrage() {
        if (userBarrage != null && TextUtils.isEmpty(userBarrage.img)) {
            userBarrage = findBarrage(userBarrage.privilegeId);
        }
        return userBarrage;
    }

    /**
     * ensurePreloaded may only start an async load, and the lookup runs on whatever lists exist
     * now, so a call made before the first load completes returns null.
     */
    public EffectModel findBubble(String privilegeId) {
        ensurePreloaded();
        if (TextUtils.isEmpty(privilegeId) || bubbles == null || bubbles.isEmpty()) {
            return null;
        }
        return findByPrivilegeId(privilegeId, bubbles);
    }

    public EffectModel findBarrage(String privilegeId) {
        ensurePreloaded();
        if (TextUtils.isEmpty(privilegeId) || barrages == null || barrages.isEmpty()) {
            return null;
        }
        return findByPrivilegeId(privilegeId, barrages);
    }

    public EffectModel findCard(String privilegeId) {
        ensurePreloaded();
        if (TextUtils.isEmpty(privilegeId) || cards == null || cards.isEmpty()) {
            return null;
        }
        return findByPrivilegeId(privilegeId, cards);
    }

    public EffectModel findNameHigh(String privilegeId) {
        ensurePreloaded();
        if (TextUtils.isEmpty(privilegeId) || nameHighs == null || nameHighs.isEmpty()) {
            return null;
        }
        return findByPrivilegeId(privilegeId, nameHighs);
    }

    /**
     * Unlike the other finders, nobles are matched on nobleId rather than privilegeId.
     */
    public EffectModel findNoble(String nobleId) {
        ensurePreloaded();
        if (TextUtils.isEmpty(nobleId) || nobles == null || nobles.isEmpty()) {
            return null;
        }
        for (EffectModel noble : nobles) {
            if (nobleId.equals(noble.nobleId)) {
                return noble;
            }
        }
        return null;
    }

    /**
     * Linear scan; when several entries share a privilegeId the first one wins, and null is
     * returned when none match.
     */
    private EffectModel findByPrivilegeId(String privilegeId, List<EffectModel> modes) {
        EffectModel result = null;
        for (EffectModel bubble : modes) {
            if (privilegeId.equals(bubble.privilegeId)) {
                result = bubble;
                break;
            }
        }
        return result;
    }

    /**
     * Takes a model from a finished download or from the local list and fills the first entry with
     * the same privilegeId in each of the four privilege lists, and the first noble with the same
     * nobleId, from the unzipped package. Each list's own entry and its iconUrl are used, so any
     * entry in another list that shares the id is updated too.
     */
    private void applyLocalResources(EffectModel model) {
        String privilegeId = model.privilegeId;
        //bubble 气泡效果
        if (bubbles != null && !bubbles.isEmpty()) {
            for (EffectModel bubble : bubbles) {
                if (bubble.privilegeId.equals(privilegeId)) {
                    // When config.json is missing or unreadable the color is left as it was;
                    // bubbles default to "" when the key is absent, barrages and name highlights
                    // to "#FF4572".
                    JSONObject bubbleConfig = helper.readJsonConfig(helper.getUnzipDirName(bubble.iconUrl), "config");
                    if (bubbleConfig != null) {
                        bubble.color = bubbleConfig.optString("color", "");
                    }
                    // getResourcePath returns "" when the file is not on disk, so img is empty
                    // until the package has been unzipped.
                    bubble.img = helper.getResourcePath(bubble.iconUrl, bgNinePatchName);
                    break;
                }
            }
        }
        //barrage 弹幕效果
        if (barrages != null && !barrages.isEmpty()) {
            for (EffectModel barrage : barrages) {
                if (barrage.privilegeId.equals(privilegeId)) {
                    JSONObject barrageConfig = helper.readJsonConfig(helper.getUnzipDirName(barrage.iconUrl), "config");
                    if (barrageConfig != null) {
                        barrage.color = barrageConfig.optString("color", "#FF4572");
                    }
                    barrage.img = helper.getResourcePath(barrage.iconUrl, bgNinePatchName);
                    break;
                }
            }
        }
        //card 卡片效果
        if (cards != null && !cards.isEmpty()) {
            for (EffectModel card : cards) {
                if (card.privilegeId.equals(privilegeId)) {
                    card.img = helper.getResourcePath(card.iconUrl, bgNinePatchName);
                    // Cards also take an optional video background; it is "" when the package has
                    // no video_background.mp4.
                    card.videoBackground = helper.getResourcePath(card.iconUrl, "video_background.mp4");

                    break;
                }
            }
        }
        //name_high 带色文字颜色
        if (nameHighs != null && !nameHighs.isEmpty()) {
            for (EffectModel nameHigh : nameHighs) {
                if (nameHigh.privilegeId.equals(privilegeId)) {
                    // Name highlights only get colors from config.json; no image path is set for
                    // them.
                    JSONObject config = helper.readJsonConfig(helper.getUnzipDirName(nameHigh.iconUrl), "config");
                    if (config != null) {
                        nameHigh.color = config.optString("color", "#FF4572");
                        nameHigh.highlightColor = config.optString("highlightColor", "#FF4572");
                    }
                    break;
                }
            }
        }
        //noble 贵族皮肤
        if (nobles != null && !nobles.isEmpty()) {
            // Nobles are keyed by nobleId, so the model's nobleId is used here instead of its
            // privilegeId.
            String nobleId = model.nobleId;
            for (EffectModel noble : nobles) {
                if (noble.nobleId.equals(nobleId)) {
                    noble.img = helper.getResourcePath(noble.iconUrl, bgImageName);
                    break;
                }
            }
        }
    }

    private void ensurePreloaded() {
        //保证有可用数据
        // Runs a full load only while all five lists are still null and no load is in flight.
        // After any success the lists are set, so later lookups never trigger it again.
        if ((bubbles == null && barrages == null && cards == null && nameHighs == null && nobles == null) && !loadingEffects) {
            // Resetting the count gives this lazy load a full three attempts even if an earlier
            // run used them all up.
            effectRetryCount = 0;
            loadAllEffects();
        }
    }

    /**
     * 30 秒内最多刷新一次
     */
    public void refreshEffects() {
        // Throttle: with the last run at t=0, a call at t=10 s returns at once and a call at t=31
        // s runs. The time is stored after the requests are sent, not when they finish.
        if (System.currentTimeMillis() - lastPreloadTime < 30 * 1000) {
            return;
        }
        // This path does not check loadingEffects, so it can overlap a catalogue request that is
        // already in flight.
        loadAllEffects();
        loadUserEffects();
        lastPreloadTime = System.currentTimeMillis();
    }

    /**
     * Sends the catalogue request for the current user id; on failure the callback calls this
     * method again, which builds a new callback and request.
     */
    public void loadAllEffects() {
        Logger2.log(tag, "preloaded preloadEffectRes");
        loadingEffects = true;
        ResponseCallback<EffectInfoResponse> mResponseCallback = new ResponseCallback<EffectInfoResponse>() {
            @Override
            public void showError(int errorCode, String message) {
                // The flag is cleared before retrying; the retry sets it again.
                loadingEffects = false;
                effectRetryCount++;
                if (effectRetryCount < 3) {
                    loadAllEffects();
                } else {
                    // After the third failure the error code, message and API path are sent
                    // through reportError.
                    Map<String, Object> data = new HashMap<>();
                    data.put("code", errorCode);
                    data.put("msg", message);
                    data.put("api", "/live/effect/get-all-effect");
                    reportError("105002001", message, data);
                }
            }

            @Override
            public void onSuccess(EffectInfoResponse effectInfoResponse) {
                effectRetryCount = 0;
                loadingEffects = false;
                // Marked loaded even when the response carries no data.
                LiveGiftCache.effectLoaded = true;
                if (AppConfig.INSTANCE.isDebugMode()) {
                    Logger2.log(tag, "EffectInfoResponse->" + JsonUtils.toJson(effectInfoResponse));
                }
                // A list the server leaves out is set to null, so the finders return null for that
                // kind.
                if (effectInfoResponse != null && effectInfoResponse.getData() != null) {
                    bubbles = effectInfoResponse.getData().getBubble();
                    cards = effectInfoResponse.getData().getCard();
                    barrages = effectInfoResponse.getData().getBarrage();
                    nameHighs = effectInfoResponse.getData().getName_high();
                    nobles = effectInfoResponse.getData().getNoble();

                    // Runs only after all five lists are assigned, because downloadResources walks
                    // each of them.
                    downloadResources();//下载必需资源
                    Logger2.log(tag, "preloaded EffectInfoResponse success");
                }
            }
        };
        // RxCache.passThroughTransformer is applied to the request stream, and ModelCallback
        // delivers the outcome to the showError or onSuccess callback above.
        HttpClient.INSTANCE.getAPI().getAllEffectInfo(String.valueOf(UserManager.getCurrentUserId()))
                .compose(RxCache.<EffectInfoResponse>passThroughTransformer())
                .subscribe(new ModelCallback<>(mResponseCallback));
    }

    /**
     * Fetches the current user's chosen effect of each kind, with the same three-attempt retry and
     * error report as loadAllEffects.
     */
    public void loadUserEffects() {
        ResponseCallback<UserEffectInfoResponse> mResponseCallback = new ResponseCallback<UserEffectInfoResponse>() {
            @Override
            public void showError(int errorCode, String message) {
                userRetryCount++;
                if (userRetryCount < 3) {
                    loadUserEffects();
                } else {
                    Map<String, Object> data = new HashMap<>();
                    data.put("code", errorCode);
                    data.put("msg", message);
                    data.put("api", "/live/effect/get-user-effect");
                    reportError("105002002", message, data);
                }
            }

            @Override
            public void onSuccess(UserEffectInfoResponse userEffectInfoResponse) {
                // Logs whether the success callback runs on the main thread.
                Logger2.log("LiveSDK", "effect loadUserEffectRes is main thread: " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                userRetryCount = 0;
                if (AppConfig.INSTANCE.isDebugMode()) {
                    Logger2.log(tag, "UserEffectInfoResponse->" + JsonUtils.toJson(userEffectInfoResponse));
                }
                // The selections are stored as sent; they may lack img until getUserBubble or
                // getUserBarrage resolves them against the catalogue.
                if (userEffectInfoResponse != null && userEffectInfoResponse.getData() != null) {
                    userBubble = userEffectInfoResponse.getData().bubble;
                    userBarrage = userEffectInfoResponse.getData().barrage;
                    userCard = userEffectInfoResponse.getData().card;
                    userNameHigh = userEffectInfoResponse.getData().name_high;
                    userNoble = userEffectInfoResponse.getData().noble;

                    Logger2.log(tag, "preloaded UserEffectInfoResponse success->");
                }

            }
        };
        HttpClient.INSTANCE.getAPI().getUserEffectInfo(String.valueOf(UserManager.getCurrentUserId()))
                .compose(RxCache.<UserEffectInfoResponse>passThroughTransformer())
                .subscribe(new ModelCallback<>(mResponseCallback));
    }

    /**
     * 下载必要资源
     */
    private void downloadResources() {
        // Packages missing on disk become download tasks here; models whose files are already
        // present go into effectModels for local parsing.
        List baseDownloadTasks = new ArrayList<>();
        final List<EffectModel> effectModels = new ArrayList<>();
        //bubble
        if (bubbles != null && !bubbles.isEmpty()) {
            for (EffectModel model : bubbles) {
                // An iconUrl without "/" gives an empty zip name, so that model is neither
                // downloaded nor parsed.
                if (!TextUtils.isEmpty(helper.getZipFileName(model.iconUrl))) {
                    // A package counts as local if its unzip folder has image files or its zip is
                    // already in the root folder; for ".../y/bubble1.zip" that means
                    // root+"bubble1" or root+"bubble1.zip".
                    if (helper.hasImageResources(helper.getUnzipDirName(model.iconUrl)) || helper.isZipFileExists(helper.getZipFileName(model.iconUrl))) {
                        //已经存在本地
                        effectModels.add(model);
                    } else {
                        // The model is attached as the tag so the download callbacks can get it
                        // back; the file is saved as root plus zip name, and an existing file is
                        // downloaded again.
                        baseDownloadTasks.add(FileDownloader.getImpl().create(model.iconUrl).setTag(model).setPath(helper.getRootPath() + helper.getZipFileName(model.iconUrl)).setForceReDownload(true));
                    }
                }
            }
        }
        //barrage
        if (barrages != null && !barrages.isEmpty()) {
            for (EffectModel model : barrages) {
                if (!TextUtils.isEmpty(helper.getZipFileName(model.iconUrl))) {
                    if (helper.hasImageResources(helper.getUnzipDirName(model.iconUrl)) || helper.isZipFileExists(helper.getZipFileName(model.iconUrl))) {
                        //已经存在本地
                        effectModels.add(model);
                    } else {
                        baseDownloadTasks.add(FileDownloader.getImpl().create(model.iconUrl).setTag(model).setPath(helper.getRootPath() + helper.getZipFileName(model.iconUrl)).setForceReDownload(true));
                    }
                }
            }
        }
        //card
        if (cards != null && !cards.isEmpty()) {
            for (EffectModel model : cards) {
                if (!TextUtils.isEmpty(helper.getZipFileName(model.iconUrl))) {
                    if (helper.hasImageResources(helper.getUnzipDirName(model.iconUrl)) || helper.isZipFileExists(helper.getZipFileName(model.iconUrl))) {
                        //已经存在本地
                        effectModels.add(model);
                    } else {
                        baseDownloadTasks.add(FileDownloader.getImpl().create(model.iconUrl).setTag(model).setPath(helper.getRootPath() + helper.getZipFileName(model.iconUrl)).setForceReDownload(true));
                    }
                }
            }
        }
        //name_high
        if (nameHighs != null && !nameHighs.isEmpty()) {
            for (EffectModel model : nameHighs) {
                if (!TextUtils.isEmpty(helper.getZipFileName(model.iconUrl))) {
                    if (helper.hasImageResources(helper.getUnzipDirName(model.iconUrl)) || helper.isZipFileExists(helper.getZipFileName(model.iconUrl))) {
                        //已经存在本地
                        effectModels.add(model);
                    } else {
                        baseDownloadTasks.add(FileDownloader.getImpl().create(model.iconUrl).setTag(model).setPath(helper.getRootPath() + helper.getZipFileName(model.iconUrl)).setForceReDownload(true));
                    }
                }
            }
        }
        //noble
        if (nobles != null && !nobles.isEmpty()) {
            for (EffectModel model : nobles) {
                if (!TextUtils.isEmpty(helper.getZipFileName(model.iconUrl))) {
                    if (helper.hasImageResources(helper.getUnzipDirName(model.iconUrl)) || helper.isZipFileExists(helper.getZipFileName(model.iconUrl))) {
                        //已经存在本地
                        effectModels.add(model);
                    } else {
                        baseDownloadTasks.add(FileDownloader.getImpl().create(model.iconUrl).setTag(model).setPath(helper.getRootPath() + helper.getZipFileName(model.iconUrl)).setForceReDownload(true));
                    }
                }
            }
        }
        // Only one download batch runs at a time. Tasks built while a batch is running are dropped
        // for this round, and the flag is cleared in onAllCompleted.
        if (!downloadingResources && !baseDownloadTasks.isEmpty()) {
            resourceTask = DownloadManager.getInstance().download(baseDownloadTasks, downloadListener);
            downloadingResources = true;
        }
        if (!effectModels.isEmpty()) {
            // Local packages are unzipped and read on RxJava's io scheduler; this can run while
            // the download batch is still running, and both call applyLocalResources.
            io.reactivex.schedulers.Schedulers.io().scheduleDirect(new ParsingLocalEffectModelRunnable(effectModels));
        }
    }

    /**
     * 下载完成回调
     */
    private DownloadCallback downloadListener = new DownloadCallback() {


        // Clearing the flag lets the next downloadResources call start a new batch.
        @Override
        public void onAllCompleted() {
            super.onAllCompleted();
            Logger2.log(tag, "onDownloadTaskOver downloadEffectResources Finish ->");
            downloadingResources = false;
        }

        @Override
        public void onTaskCompleted(BaseDownloadTask task) {
            super.onTaskCompleted(task);
            // The tag was set to the EffectModel when the task was built in downloadResources.
            EffectModel model = (EffectModel) task.getTag();

            // If images were already unpacked they are used as is; otherwise the downloaded zip is
            // unzipped first. If unzipping fails the model gets no local resources.
            if (helper.hasImageResources(helper.getUnzipDirName(model.iconUrl))) {
                applyLocalResources(model);
            } else if (helper.unzipFile(task.getPath())) {
                applyLocalResources(model);
            }
            if (AppConfig.INSTANCE.isDebugMode()) {
                Logger2.log(tag, "onDownloadComplete downloadEffectResources ->" + JsonUtils.toJson(model) + "; getZipFileName->" + helper.getZipFileName(model.iconUrl));
            }
        }

        @Override
        public void onTaskError(BaseDownloadTask task, Throwable ex) {
            Logger2.log(tag, "onDownloadTaskError: " + task.getPath());
            // The tag may be missing, so model fields are added only when it is present; the local
            // path is always reported.
            EffectModel model = (EffectModel) task.getTag();
            Map<String, Object> data = new HashMap<>();
            if (model != null) {
                data.put("privilegeId", model.privilegeId);
                data.put("nobleId", model.nobleId);
                data.put("iconUrl", model.iconUrl);
            }
            data.put("zipUrl", task.getPath());
            reportError("105002003", "noble resource download failure", data);
        }

    };

    /**
     * Forwards to AppRouter.reportError and only logs any exception, so a reporting failure never
     * escapes the callbacks that call this.
     */
    public void reportError(String code, String log, Map<String, Object> data) {
        try {
            AppRouter.reportError(code, log, data);
        } catch (Exception e) {
            Log.e(tag, "reportPsiPullError", e);
        }
    }

    /**
     * 解析本地资源runnable
     */
    private class ParsingLocalEffectModelRunnable implements Runnable {

        /**
         * Models whose packages were found on disk by downloadResources.
         */
        List<EffectModel> models;

        public ParsingLocalEffectModelRunnable(List<EffectModel> models) {
            this.models = models;
        }

        @Override
        public void run() {
            Logger2.log(tag, "ParsingLocalEffectModelRunnable start ->");
            // Same rule as onTaskCompleted: apply only when the images exist or unzipping
            // succeeds.
            if (models != null) {
                for (EffectModel model : models) {
                    if (helper.hasImageResources(helper.getUnzipDirName(model.iconUrl))) {
                        applyLocalResources(model);
                    } else if (helper.unzipFile(helper.getRootPath() + helper.getZipFileName(model.iconUrl))) {
                        applyLocalResources(model);
                    }
                }
            }
            Logger2.log(tag, "ParsingLocalEffectModelRunnable Finish ->");
        }
    }

}
