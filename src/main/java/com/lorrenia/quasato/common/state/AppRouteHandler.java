package com.lorrenia.quasato.common.state;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Process;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.state.module.RouteModule;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.activity.WebViewActivity;
import com.lorrenia.quasato.activity.childrenprotect.CheckAgeActivity;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.connect.activity.ContactsFriendActivity;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.lofter.post.activity.CapturePostActivity;
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;
import com.lorrenia.quasato.playmanager.PlayerFloatManager;
import com.lorrenia.quasato.publish.edit.EditRecordInfoActivity;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.quasato.recommend.SMSongsRecommendActivity;
import com.lorrenia.quasato.reported.ReportHelper;
import com.lorrenia.quasato.sing.SubLibraryActivity;
import com.lorrenia.quasato.tweet.publisher.TweetPublisher;
import com.lorrenia.baserecord.callback.RecordActionListener;
import com.lorrenia.recorderinterfacelib.bean.LogPublishReasonEntity;
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo;
import com.lorrenia.recorder.recorderlib.preview.ui.SongEditActivity;
import com.lorrenia.recorder.recorderlib.preview.ui.SongEditCoverActivity;
import com.lorrenia.quasato.test.develop.DevelopActivity;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.util.RouteManager;
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo;
import com.quavarex.router.RouteRule;
import com.quavarex.router.RouteTable;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Route module "app": answers the calls that framework code makes into the app through
 * AppRouter, AppConfigReader and PreferenceStore.LogBridge ("router://app/&lt;path&gt;"). The
 * arguments come in the order the caller passes them. A path that the app does not answer here
 * gives null, which the callers read as false, empty or "nothing happened".
 */
public class AppRouteHandler implements RouteModule {

    /** Below this much free space, a recording or a song in a party is refused. */
    static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    @Override
    public String getModuleName() {
        return "app";
    }

    /** The links of the app's own pages. */
    @Override
    public void init() {
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/(sing_mysong|mysongs|sing_collab)/?", SubLibraryActivity.class), false);
        // the create menu's text post (DeepLinks.getCreationUrl)
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/image/creation/?", PicassoActivity.class), false);
        // the discover page's hot hashtags chart (its link names the chart: chartId, actionTitle)
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/hothashtags/?", com.lorrenia.quasato.discover.HotHashActivity.class), false);
        // the contests page (DeepLinks.contestsUrl), which the discover page's labels link to
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/contests/?", com.lorrenia.quasato.discover.ContestActivity.class), false);
        // the chats' inbox (DeepLinks.chatInboxUrl: the message tab's chats row, a chat's notification)
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/chatinbox/?", com.lorrenia.chatlib.inbox.InboxActivity.class), false);
        // a playlist's songs (DeepLinks.getPlaylistSongUrl: its id, title and address; the playlists' grid opens it)
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/playlistsong/?", com.lorrenia.quasato.activity.PlaylistSongsActivity.class), false);
        // a singer's songs (DeepLinks.getSingerSongUrl: the search's artist rows, a song's page)
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/singersong/?", com.lorrenia.quasato.activity.SingerSongListActivity.class), false);
        // a song's page (DeepLinks.getSongDetailUrl: the search's song rows, a singer's or playlist's songs, the collabs)
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/songdetail/?", com.lorrenia.quasato.activity.SingSongDetailActivity.class), false);
        // a recording's page (DeepLinks.getPlayRecordingOldUrl: a song's recording rows, a take's post page, a publish, notifications)
        RouteManager.INSTANCE.setRouteEnabled(new RouteRule("^/playrecordingold/?", com.lorrenia.quasato.playdetail.PlayDetailActivity.class), false);
    }

    @Override
    public Object route(Uri uri, Object... params) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        switch (path) {
            // ---- links
            case "/registerRoute":
                RouteManager.INSTANCE.setRouteEnabled((RouteTable) params[0], (Boolean) params[1]);
                return null;
            case "/openRoute":
                return openRoute(params);

            // ---- a take from the recorder's edit page (SongNavigator): published, or kept as a draft
            case "/navigateToPublished":
                TweetPublisher.INSTANCE.publishSong((RecordActionListener) params[0], (SongRecordInfo) params[1]);
                return null;
            case "/openLocalRecordings":
                ProfileNavigator.openDrafts((Context) params[0]);
                return null;
            case "/navigateToSaved":
                TweetPublisher.INSTANCE.saveDraft((RecordActionListener) params[0], (SongRecordInfo) params[1]);
                return null;
            // ---- a take from the preview of another version's recorder (SMPreviewActivity)
            case "/openPublish":
                // the post page of the take that the server has just made a recording of (the take
                // muted or not, params[1], is read by no post page of this version)
                EditRecordInfoActivity.Launcher.launch((Context) params[0], false, (PublishRecordBean) params[2]);
                return null;
            case "/notifyPublishResult":
                // success, the take's local id, the reason and where it happened: kept in the publish log
                BackgroundService.reportPublishResult((Boolean) params[0], (Long) params[1],
                        new LogPublishReasonEntity((Boolean) params[0], (String) params[2], (String) params[3]));
                return null;
            case "/isMainActivityAlive":
                return isMainActivityAlive();
            case "/jumpToDefault":
                // the main page, unless it is still open under the recorder's pages
                if (!isMainActivityAlive()) {
                    ProfileNavigator.navigateHome((Context) params[0]);
                }
                return null;
            case "/jumpToRecommend":
                // the songs to sing after a dropped take: context, the take's song and the page it came from
                start((Context) params[0], new Intent((Context) params[0], SMSongsRecommendActivity.class)
                        .putExtra("container data", (SMMediaBean) params[1]).putExtra("SOURCE", (String) params[2]));
                return null;
            // ---- the edit page's cover (SongNavigator.openCoverPicker): a frame of the take, answered as "cover_path"
            case "/openCoverPicker":
                if (params[0] instanceof SongEditActivity) {
                    SongEditCoverActivity.Launcher.launch((Activity) params[0], ((SongEditActivity) params[0]).getRecordInfo());
                }
                return null;
            // ---- a capture changed on its edit page (SongNavigator.toCapturePost), or done there (toPublish for
            // pictures, toVideoPublish for a video): its post page
            case "/toCapturePost":
            case "/toPublish":
            case "/toVideoPublish":
                CapturePostActivity.Companion.openCapture((Context) params[0], (CaptureInfo) params[1]);
                return null;

            // ---- pages
            case "/jumpToMain":
                ProfileNavigator.navigateHome((Context) params[0]);
                return null;
            case "/jumpToNewMain":
                jumpToNewMain((Context) params[0]);
                return null;
            case "/jump2ProfileActivity":
                // context, the user's id and the log of where the user was opened from
                ProfileNavigator.openProfile((Context) params[0], (String) params[1], params[2]);
                return null;
            case "/jumpToDiamondsActivity":
                // context and the source (the page that sends the user to buy diamonds)
                ProfileNavigator.openRecharge((Context) params[0], (Integer) params[1]);
                return null;
            case "/launchRecordSelector":
                // the chat's post button (type 1: the user's posts) and its collab function (type 2), for a result
                if ((Integer) params[2] == 1) {
                    com.lorrenia.quasato.chat.post.SendPostActivity.launchForResult((Activity) params[0], (Integer) params[1]);
                } else {
                    com.lorrenia.quasato.chat.post.collab.SendCollabActivity.start((Activity) params[0], (Integer) params[1]);
                }
                return null;
            case "/jumpToFaceBookFriendActivity":
                ProfileNavigator.openThirdPartyFriends((Context) params[0]);
                return null;
            case "/jumpToContactsFriendPage":
                start((Context) params[0], new Intent((Context) params[0], ContactsFriendActivity.class));
                return null;
            case "/jumpToAge":
                CheckAgeActivity.Companion.start((Context) params[0], (Boolean) params[1], (Integer) params[2]);
                return null;
            case "/jumpToDevelopActivity":
                DevelopActivity.Companion.startDevelopActivity((Context) params[0]);
                return null;
            case "/jumpToReport":
                // context, report type, target id, content grade and, for a group, true.
                boolean isGroup = params.length > 4 && Boolean.TRUE.equals(params[4]);
                ReportHelper.Companion.startReport((Context) params[0], (Integer) params[1], (String) params[2],
                        (Integer) params[3], isGroup, null, null, null);
                return null;
            case "/launchWeb":
            case "/web/webpage":
            case "/web/webactivity":
                launchWeb((Context) params[0], (String) params[1]);
                return null;

            // ---- the family home's tabs (familyinterface's FamilyRouter): family id, whether the user is in it
            case "/getFamilyCoverFragment":
                return com.lorrenia.quasato.trend.subpage.FamilyMomentsFragment.Companion.newInstance((String) params[0], (Boolean) params[1]);
            case "/getFamilySingFragment":
                return com.lorrenia.quasato.trend.subpage.FamilySingFragment.Companion.newInstance((String) params[0], (Boolean) params[1]);
            case "/getFamilyMomentFragment":
                return com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.Companion.newInstance((String) params[0], (Boolean) params[1]);

            // ---- language
            case "/setAppLanguage":
                applyLanguage((Context) params[0], (Locale) params[1]);
                return null;
            case "/setLanguageResetApp":
                // The new language shows once the screens are made again.
                applyLanguage((Context) params[0], (Locale) params[1]);
                jumpToNewMain((Context) params[0]);
                return null;
            case "/getDeviceLocale":
                return Resources.getSystem().getConfiguration().locale;

            // ---- state
            case "/app/isAppInForeground":
                return isAppInForeground();
            case "/app/isPlayerFloatingWindowOpen":
                return PlayerFloatManager.PlayerFloatManagerCompanion.isFloatEnabled();
            case "/checkFull":
                // activity, whether to tell the user, (unused), folder to check.
                return hasFreeSpace(Boolean.TRUE.equals(params[1]), params.length > 3 ? (String) params[3] : null);

            // ---- text
            case "/replaceHashAtTagToSpanText":
                return new SpannableStringBuilder(HashTagUtils.parse((String) params[0], (Context) params[1],
                        (Integer) params[2], (Integer) params[3]));

            // ---- reports
            case "/postCatchedException":
                CrashReport.postCatchedException((Throwable) params[0]);
                return null;
            case "/errorReport":
                EventLogger.getInstance().logEventWithParams("error_report",
                        CollectionUtils.toMap("type", params[0], "message", params[1], "extra", params[2]));
                return null;

            // ---- the user's gold (the recharge page's balance): the balance that the server last told
            case "/getGold":
                return com.lorrenia.live.balance.BalanceManager.INSTANCE.getGoldCount();
            case "/setGold":
                com.lorrenia.live.balance.BalanceManager.INSTANCE.setGold((Long) params[0]);
                return null;

            // ---- identity and request headers
            case "/getGAID":
                return AppSettings.getInstance().getGaid();
            case "/getAppsFlyerUID":
                return AppSettings.getInstance().getAppsFlyerUid();
            case "/getUserAgent":
                return CommonUtils.buildUserAgent();
            case "//getOauthToken":
                return UserPreferences.INSTANCE.getOauthToken();
            case "//getOauthSecret":
                return UserPreferences.INSTANCE.getOauthSecret();
            default:
                return null;
        }
    }

    private Boolean openRoute(Object[] params) {
        Context context = (Context) params[0];
        String url = (String) params[1];
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> extras = params.length > 3 ? (Map<String, String>) params[3] : null;
        return RouteManager.INSTANCE.openRoute(context, url, (Integer) params[2], extras);
    }

    /** Home again as the only screen, so every page is made anew (after a language change). */
    private void jumpToNewMain(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Whether the main page is among the app's live pages. */
    private boolean isMainActivityAlive() {
        for (WeakReference<Activity> page : StateManager.getInstance().getActivities()) {
            Activity activity = page.get();
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private void launchWeb(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebViewActivity.startWithParams(context, url, "", "", null, true);
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The app's language: kept as the user's choice and applied to the resources now. */
    private void applyLanguage(Context context, Locale locale) {
        if (locale == null) {
            return;
        }
        AppPreferences.INSTANCE.setSelectLanguageCode(locale.getLanguage());
        AppSettings.getInstance().setLocale(locale);
        DeviceUtils.updateLocale(locale, context != null ? context : App.INSTANCE);
        if (context != null && context.getApplicationContext() != context) {
            DeviceUtils.updateLocale(locale, context.getApplicationContext());
        }
    }

    private boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) App.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Whether dir (else the recordings folder, else the app's files) has at least MIN_FREE_BYTES
     * free; when not, and showTip is set, the user is told.
     */
    private boolean hasFreeSpace(boolean showTip, String dir) {
        String path = dir;
        if (TextUtils.isEmpty(path)) {
            path = AppSettings.recordingDir;
        }
        File folder = TextUtils.isEmpty(path) ? App.INSTANCE.getFilesDir() : new File(path);
        while (folder != null && !folder.exists()) {
            folder = folder.getParentFile();
        }
        if (folder == null) {
            return true;
        }
        long free;
        try {
            free = new StatFs(folder.getAbsolutePath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return true;
        }
        boolean enough = free >= MIN_FREE_BYTES;
        if (!enough && showTip) {
            ToastUtilsKt.showToast(R.string.bean_storage_full_tips);
        }
        return enough;
    }
}
