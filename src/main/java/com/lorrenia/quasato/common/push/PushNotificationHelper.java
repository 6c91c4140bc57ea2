/*
 * Turns push payloads into system notifications and handles the launch intents that arrive from
 * them. showNotification puts the NotificationBean as JSON in a "key_data" extra on an intent for
 * VoiceXSplashActivity. handlePushIntent reads that extra back, cancels the notification through
 * PositionManager, opens the action URL and logs the click once per unique id. handleSmIdIntent
 * opens a play-recording deep link from an "sm_id" extra. The static pair saves and reads an alarm
 * notification time in the "common" preferences.
 */
package com.lorrenia.quasato.common.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.common.bean.NotificationBean;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.push.positionmanage.PositionManager;
import com.lorrenia.voicex.activity.VoiceXSplashActivity;

import java.util.concurrent.ExecutionException;

public class PushNotificationHelper {

    /**
     * Returns true only when an sm_id extra was found and routed; a failed read is treated like a
     * missing extra, so the caller goes on with its normal launch.
     */
    public boolean handleSmIdIntent(Activity activity) {
        Intent intent = activity.getIntent();
        String smId;
        try {
            smId = intent.getStringExtra(KEY_SM_ID);
        } catch (Exception e) {
            Logger.error("", e);
            try {
                // Reporting sits in its own try so an error while reporting cannot escape this
                // method.
                CrashReport.postCatchedException(e);
            } catch (Exception e1) {
                Logger.error("", e1);
            }
            return false;
        }
        // 没有参数
        if (null == smId) {
            return false;
        }
        String url = DeepLinks.getPlayRecordingUrl(smId, "push");
        UrlRouter.INSTANCE.openUrl(activity, url);
        return true;
    }


    public boolean handlePushIntent(Activity activity) {
        Intent intent = activity.getIntent();
        NotificationBean notificationBean = null;
        try {
            notificationBean = GsonUtils.getInstance()
                    .fromJson(intent.getStringExtra("key_data"), NotificationBean.class);
            // -1 stands for a missing id and is passed to cancelNotification as it is.
            int notifyId = intent.getIntExtra("key_notify_id", -1);
            PositionManager.instance.cancelNotification(notifyId);
        } catch (Exception e) {
            Logger.error("", e);
            try {
                CrashReport.postCatchedException(e);
            } catch (Exception e1) {
                Logger.error("", e1);
            }
            return false;
        }
        // An empty id passes this check, but it does not get the push_id parameter below.
        if (notificationBean == null || notificationBean.id == null) {
            return false;
        }

        final String actionUrl = notificationBean.actionUrl;
        if (!TextUtils.isEmpty(actionUrl)) {
            // The URL is first rewritten by ChartIntentParser, and then the id is appended; with
            // id "42" the routed URL carries push_id=42.
            String actionUrlRedirect = ChartIntentParser.parseUrl(actionUrl);
            if (!TextUtils.isEmpty(notificationBean.id)) {
                actionUrlRedirect = StringUtils.appendQueryParameter(actionUrlRedirect, "push_id", notificationBean.id);
            }
            UrlRouter.INSTANCE.openUrl(activity, actionUrlRedirect);
        }
        // "push_mi_message" is used only when a Mi push token is stored and the bean is a Mi
        // message; every other case logs "push".
        if (!TextUtils.isEmpty(AppPreferences.instance.getMiPushToken()) && notificationBean.isMiNotificationMessage()) {
            logPushEvent("push_mi_message", notificationBean);
        } else {
            logPushEvent("push", notificationBean);
        }
        // Tracked on every successful open, even when logPushEvent skipped a repeat click.
        AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "opened_from_push_notification", null);
        return true;
    }

    /**
     * Logs a click only when uniqueId differs from the stored last-clicked id. A null uniqueId
     * never equals the stored string and is never saved, so such pushes are logged on every open.
     */
    private void logPushEvent(String eventName, NotificationBean bean) {
        if (!AppPreferences.instance.getLastClickPushId().equals(bean.uniqueId)) {
            if (bean.uniqueId != null) {
                AppPreferences.instance.setLastClickPushId(bean.uniqueId);
            }
            // The first event carries the push metadata, and the second records a "load" of the
            // action URL with source "push".
            EventLogger.getInstance().logEvent(eventName, null, null, CollectionUtils.mapOf("push_id", bean.id, "action", bean.actionUrl, "source", bean.source, "r_info",
                bean.rInfo, "unique_id", bean.uniqueId));
            EventLogger
                    .getInstance().logEvent(null, "load", bean.actionUrl, "push", null);
            // The click time is saved, then the logger is flushed so these events are sent at
            // once.
            AppPreferences.instance.setLastContentClick(System.currentTimeMillis());
            EventLogger.getInstance().flush();
        }
    }

    /**
     * 显示推送
     */
    public void showNotification(final Context context, NotificationBean notification) {
        // NEW_TASK lets the activity start from a non-Activity context such as a service.
        Intent intent = new Intent(context, VoiceXSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_data", GsonUtils.getInstance().toJson(notification));
        try {
            // The id is parsed as an int for the request code; a non-numeric id throws
            // NumberFormatException and no notification is shown. CANCEL_CURRENT replaces an
            // earlier pending intent with the same code, so the newest extras win.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.valueOf(notification.id), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "1")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setColor(ResourceUtils.getColor(R.color.common_base_color))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(notification.title)
                    .setContentText(notification.text);
            // mediaType picks the visuals: 0 uses the launcher icon, 1 a 192 px remote icon, 2 an
            // expanded 1024×512 picture, and 3 a rounded icon. Any other value gets none of these.
            if (notification.mediaType == 0) {
                mBuilder.setLargeIcon(ResourceUtils.getBitmap(R.mipmap.ic_launcher));
            } else if (notification.mediaType == 1) {
                // get() blocks this thread until the bitmap has loaded; a load failure surfaces as
                // ExecutionException and skips the notification.
                Bitmap bitmap = ImageLoader2.with(context)
                        .asBitmap()
                        .load(notification.mediaImageUrl)
                        .submit(DIMENSION, DIMENSION)
                        .get();
                mBuilder.setLargeIcon(bitmap);
            } else if (notification.mediaType == 2) {
                Bitmap bitmap = ImageLoader2.with(context)
                        .asBitmap()
                        .load(notification.mediaImageUrl)
                        .submit(BIG_IMAGE_WIDTH, BIG_IMAGE_HEIGHT)
                        .get();
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(notification.text).setBigContentTitle(notification.title));
            } else if (notification.mediaType == 3) {
                // The corner radius is 60 × 1.6 = 96 dp, converted to pixels.
                Bitmap bitmap = ImageLoader2.with(context)
                        .asBitmap()
                        .load(notification.mediaImageUrl)
                        .transform(new RoundedCorners(DensityUtils.dpToPx(60 * 1.6f)))
                        .submit(DIMENSION, DIMENSION)
                        .get();
                mBuilder.setLargeIcon(bitmap);
            }
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // The notification is posted under getLocalPushId, which is not the request code
                // used for the PendingIntent.
                mNotificationManager.notify(notification.getLocalPushId(), mBuilder.build());
            }
        } catch (NumberFormatException e) {
            // Any caught failure only logs, and nothing is posted.
            Logger.error("invalid pushId", e);
        } catch (InterruptedException e) {
            Logger.debug("notification error: " + e);
        } catch (ExecutionException e) {
            Logger.debug("notification error: " + e);
        } catch (Exception e) {
            Logger.debug("notification error: " + e);
        }
    }

    /**
     * Pixel sizes requested from the image loader: 1024×512 for big pictures, 192 square for
     * icons.
     */
    private static final int BIG_IMAGE_WIDTH = 1024;
    private static final int BIG_IMAGE_HEIGHT = 512;
    private static final int DIMENSION = 192;
    /**
     * Extra read by handleSmIdIntent.
     */
    private static final String KEY_SM_ID = "sm_id";

    /**
     * 保存闹钟推送通知的时间
     */
    public static void saveAlarmNotificationTime(long time) {
        try {
            // The time is stored as UTC text, not as a number. HH is a 24-hour field, so 01:00
            // and 13:00 save different strings.
            String date = DateUtils2.formatUtc(time, "MM-dd HH:mm:ss");
            // commit writes synchronously; any failure while formatting or saving is dropped, and
            // the previous value stays.
            App.INSTANCE.getSharedPreferences("common", Context.MODE_PRIVATE)
                    .edit()
                    .putString("key_alarm_notification_time", date)
                    .commit();
        } catch (Exception e) {

        }
    }

    /**
     * 获取闹钟推送通知时间
     */
    public static String getAlarmNotificationTime() {
        // Returns "" if nothing was saved; a saved value has no year, for example "03-07
        // 14:05:00".
        return App.INSTANCE.getSharedPreferences("common", Context.MODE_PRIVATE)
                .getString("key_alarm_notification_time", "");
    }
}
