/*
 * Keeps the player's one media notification up to date: it builds a notification from a compact
 * and an expanded RemoteViews layout, fills in title, author, play/pause state and cover from a
 * MediaItem, and posts it through NotificationManager. showNotification is the entry point: it
 * first tries to put the player service in the foreground, rebuilds when needed, updates the
 * views, and then posts through updateNotification, which throttles repeated posts. The cover
 * loads asynchronously and is checked against currentMediaKey, so an image that arrives late for
 * an earlier item is dropped. While in the foreground, each PlayerEvent from RxBus clears
 * everything on the main thread and gives the notification a new id. After that, the next
 * showNotification starts over from startForeground.
 */
package com.lorrenia.quasato.player.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lorrenia.common.event.PlayerEvent;
import com.lorrenia.common.utils.NotificationUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.ThreadUtils;
import com.lorrenia.framework.utils.UiModeUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.PlayerUtil;
import com.lorrenia.quasato.player.playlist.MediaItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 播放器通知栏管理类
 */
public final class PlayNotificationManager {

    /**
     * Created by buildNotification and set to null by clearNotification; getNotification and
     * showNotification rebuild it on demand.
     */
    private Notification notification;
    /**
     * Created once by getInstance.
     */
    private static PlayNotificationManager instance;

    private Context context;
    private NotificationManager notificationManager;
    /**
     * Compact and expanded layouts; both are replaced on every build and set to null on clear,
     * which is why the cover callback checks them for null.
     */
    private RemoteViews contentViews, bigContentViews;

    /**
     * Chosen again by applyTheme on every build, so a switch to night mode only shows after the
     * next rebuild.
     */
    private NotificationTheme theme;
    /**
     * Cover size in pixels (72 dp), requested from the image loader so the bitmap is not decoded
     * larger than needed.
     */
    private int coverSize;

    /**
     * Starts at 1001 and is replaced by the hash of each PlayerEvent; cancel uses the current
     * value, so the old id must be cancelled before it is replaced.
     */
    private static int notificationId = 1001;

    /**
     * Set by startForeground and cleared by clearNotification; while false, showNotification tries
     * to promote the service again and PlayerEvents are ignored.
     */
    private boolean foreground = false;
    /**
     * Together with lastUpdateTime and lastPlaying, records what the last actual post showed;
     * updateNotification uses them for throttling and showNotification uses lastMediaKey to decide
     * on a rebuild.
     */
    private String lastMediaKey = null;
    private long lastUpdateTime = 0L;
    private boolean lastPlaying = false;
    /**
     * Key of the item last passed to showNotification; cover callbacks for any other key are
     * discarded.
     */
    private String currentMediaKey = null;

    /**
     * Runs on whatever thread RxBus delivers on, so the work is moved to the main thread, where
     * the clearing methods also run.
     */
    private void onPlayerEvent(PlayerEvent event) throws Exception {
        if (!foreground) return;
        AndroidSchedulers.mainThread().scheduleDirect(() -> onEventReceived(event));
    }

    /**
     * Cancels under the old id first, then switches ids, so the next post appears as a new
     * notification under the new id.
     */
    private void onEventReceived(PlayerEvent event) {
        clearNotification();
        notificationId = event.hashCode();
        PlayerUtil.refreshPlayerState();
    }

    /**
     * 获取播放器通知管理类单例
     *
     * @return {@link PlayNotificationManager}
     */
    public static PlayNotificationManager getInstance() {
        // Double-checked so that only the first callers take the lock.
        if (instance == null) {
            synchronized (PlayNotificationManager.class) {
                if (instance == null) {
                    instance = new PlayNotificationManager();
                }
            }
        }
        return instance;
    }

    private PlayNotificationManager() {
        context = QuasaToApplication.getAppContext();
        notificationManager = (NotificationManager) QuasaToApplication
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        coverSize = DensityUtils.dp2px(72.0f);

        // Subscribes for the life of the singleton; every PlayerEvent posted to RxBus reaches
        // onPlayerEvent.
        RxBus.getInstance().toObservable(PlayerEvent.class)
                .subscribe((io.reactivex.functions.Consumer<PlayerEvent>) this::onPlayerEvent);
    }

    public void startForeground(Service service) {
        try {
            // Set before the version check, so below API 26 the flag becomes true without the
            // service being promoted; if startForeground throws, the exception is only printed and
            // the flag stays true.
            foreground = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                //API26 以上, 新的Notification需要必须调用这个方法通知系统显示Notify
                service.startForeground(notificationId, getNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Notification getNotification() {
        // Builds lazily, so the first startForeground can show a notification whose views hold
        // only the layout defaults until updateViews runs.
        if (notification == null) buildNotification();
        return notification;
    }

    public void showNotification(MediaItem mediaItem) {
        // 尚未绑定时, 尝试用播放服务进入前台
        if (!foreground && PlayerController.getInstance() != null) {
            if (PlayerController.getInstance().getService() != null) {
                startForeground(PlayerController.getInstance().getService());
            }
        }
        if (!foreground) {
            Logger2.error("PlayNotification is not bind.");
            return;
        }

        // An invalid item cancels on the main thread, which also clears foreground, so a later
        // valid item promotes the service again.
        if (mediaItem == null || !mediaItem.isValid()) {
            Logger2.error("PlayNotification showNotification mediaSrc is null or invalid.");
            cancelNotification();
            return;
        }

        // Rebuilds when nothing exists yet or when the item has the same key as the last post; a
        // rebuild creates fresh views and a fresh theme, dropping any earlier cover bitmap.
        // Otherwise the existing views are updated in place.
        if (notification == null || mediaItem.getMediaKey().equals(lastMediaKey)) {
            buildNotification();
        }
        // Set before updateViews starts a cover load, so callbacks from loads for earlier items
        // see a different key and stop.
        currentMediaKey = mediaItem.getMediaKey();
        updateViews(mediaItem, () -> updateNotification(mediaItem));
    }

    private void updateNotification(MediaItem mediaItem) {
        // The notification may have been cleared while the cover was loading.
        if (notification == null) return;
        notification.when = System.currentTimeMillis();
        long currentTimeMillis = System.currentTimeMillis();
        // Read at post time rather than when the views were filled, so after a slow cover load the
        // throttle compares the current play state.
        boolean playing = PlayerController.getInstance().isPlaying();
        // Posts only for a new media key, a changed play state or when more than 100 ms have
        // passed; e.g. last post at t=1000, a call at t=1080 for the same item and play state is
        // skipped, one at t=1101 posts. A skipped call has still changed the views, which show up
        // on the next post.
        if (!mediaItem.getMediaKey().equals(lastMediaKey) || playing != lastPlaying
                || (currentTimeMillis - lastUpdateTime) > 100L) {
            lastMediaKey = mediaItem.getMediaKey();
            lastPlaying = playing;
            lastUpdateTime = currentTimeMillis;
            postNotification();
        }
    }

    /**
     * Failures from notify are logged, not rethrown.
     */
    private void postNotification() {
        if (notification == null) return;
        try {
            notificationManager.notify(notificationId, notification);
        } catch (RuntimeException exception) {
            Logger.error("", exception);
        }
    }

    /**
     * Every call makes new RemoteViews and sets only the theme, the open and close clicks and the
     * static icons; title, play/pause, next/previous clicks and cover come from updateViews, which
     * showNotification always runs after a build.
     */
    private void buildNotification() {
        applyTheme();

        androidx.core.app.NotificationCompat.Builder newBuilder = new androidx.core.app.NotificationCompat.Builder(context, "3");

        contentViews = new RemoteViews(context.getPackageName(), R.layout.new_notification_player);
        bigContentViews = new RemoteViews(context.getPackageName(), R.layout.new_notification_player_big);

        // 点击打开Activity
        Intent activityIntent = new Intent("com.waterforce.android.imissyo.action.activity");
        // Each button uses its own request code (1 to 5), so the PendingIntents stay separate;
        // FLAG_UPDATE_CURRENT swaps in new extras when a matching one already exists.
        PendingIntent afterPlay = PendingIntent.getBroadcast(context, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentViews.setOnClickPendingIntent(R.id.notification_layout, afterPlay);
        bigContentViews.setOnClickPendingIntent(R.id.notification_layout, afterPlay);

        // 点击关闭
        Intent intentClose = new Intent("com.waterforce.android.imissyo.action.close");
        PendingIntent afterClosePending = PendingIntent.getBroadcast(context, 4, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
        contentViews.setOnClickPendingIntent(R.id.notification_play_close, afterClosePending);
        bigContentViews.setOnClickPendingIntent(R.id.notification_play_close, afterClosePending);

        // setInt calls setBackgroundResource on the root view, because RemoteViews can only reach
        // views through such method names.
        contentViews.setInt(R.id.notification_layout, "setBackgroundResource", theme.getBackgroundRes());
        contentViews.setTextColor(R.id.notification_play_title, ResourceUtils.getColor(theme.getTitleColor()));
        contentViews.setTextColor(R.id.notification_play_author, ResourceUtils.getColor(theme.getAuthorColor()));
        // The compact layout gets only a next button; the previous icon and its click are set only
        // on the expanded layout.
        contentViews.setImageViewResource(R.id.notification_play_next, theme.getNextIcon());

        bigContentViews.setInt(R.id.notification_layout, "setBackgroundResource", theme.getBackgroundRes());
        bigContentViews.setTextColor(R.id.notification_play_title, ResourceUtils.getColor(theme.getTitleColor()));
        bigContentViews.setTextColor(R.id.notification_play_author, ResourceUtils.getColor(theme.getAuthorColor()));
        bigContentViews.setImageViewResource(R.id.notification_play_next, theme.getNextIcon());
        bigContentViews.setImageViewResource(R.id.notification_play_pre, theme.getPreviousIcon());

        // The compact view serves both as the legacy content and as the custom content view;
        // setOngoing keeps the user from swiping it away.
        newBuilder.setContent(contentViews)
                .setCustomContentView(contentViews)
                .setCustomBigContentView(bigContentViews)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(afterPlay)
                .setPriority(Notification.PRIORITY_HIGH)
                .setGroup("NOTIFICATION_GROUP_PLAYER")
                .setGroupAlertBehavior(androidx.core.app.NotificationCompat.GROUP_ALERT_CHILDREN)
                .setOngoing(true);

        notification = newBuilder.build();
        // This assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    /**
     * Fills both layouts, then either runs the post callback right away (no cover URL) or hands it
     * to loadCover, which runs it after the image arrives or fails.
     */
    private void updateViews(MediaItem mediaItem, Runnable runnable) {

        contentViews.setTextViewText(R.id.notification_play_title, mediaItem.getTitle());
        contentViews.setTextViewText(R.id.notification_play_author, mediaItem.getAuthor());
        bigContentViews.setTextViewText(R.id.notification_play_title, mediaItem.getTitle());
        bigContentViews.setTextViewText(R.id.notification_play_author, mediaItem.getAuthor());

        // While playing, the button shows pause and sends type "pause"; otherwise it shows play
        // and sends type "resume". PlayerReceiver handles both actions in one branch and looks
        // only at the type.
        if (PlayerController.getInstance().isPlaying()) {
            // 修改播放暂停控制器的图片和onclick事件
            contentViews.setImageViewResource(R.id.notification_play_start, theme.getPauseIcon());
            bigContentViews.setImageViewResource(R.id.notification_play_start, theme.getPauseIcon());

            Intent playIntent = new Intent("com.waterforce.android.imissyo.action.play");
            playIntent.putExtra("type", "pause");
            PendingIntent afterOpenPending = PendingIntent.getBroadcast(context, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            contentViews.setOnClickPendingIntent(R.id.notification_play_start, afterOpenPending);
            bigContentViews.setOnClickPendingIntent(R.id.notification_play_start, afterOpenPending);
        } else {
            // 修改播放暂停控制器的图片和onclick事件
            contentViews.setImageViewResource(R.id.notification_play_start, theme.getPlayIcon());
            bigContentViews.setImageViewResource(R.id.notification_play_start, theme.getPlayIcon());

            Intent playIntent = new Intent("com.waterforce.android.imissyo.action.pause");
            playIntent.putExtra("type", "resume");
            PendingIntent afterOpenPending = PendingIntent.getBroadcast(context, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            contentViews.setOnClickPendingIntent(R.id.notification_play_start, afterOpenPending);
            bigContentViews.setOnClickPendingIntent(R.id.notification_play_start, afterOpenPending);
        }

        // 播放下一首
        Intent intentNext = new Intent("com.waterforce.android.imissyo.action.next");
        PendingIntent afterNextPending = PendingIntent.getBroadcast(context, 3, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        contentViews.setOnClickPendingIntent(R.id.notification_play_next, afterNextPending);
        bigContentViews.setOnClickPendingIntent(R.id.notification_play_next, afterNextPending);

        // 播放上一首
        Intent intentPre = new Intent("com.waterforce.android.imissyo.action.prev");
        PendingIntent afterPrePending = PendingIntent.getBroadcast(context, 5, intentPre, PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentViews.setOnClickPendingIntent(R.id.notification_play_pre, afterPrePending);

        // 修改封面

        Logger2.debug("PlayNotificationManager", "changeCover() called with: imgUrl = ["
                + mediaItem.getCoverUrl() + "]");

        // With a null or empty URL, the placeholder is final and the post happens synchronously.
        if (TextUtils.isEmpty(mediaItem.getCoverUrl())) {
            contentViews.setImageViewResource(R.id.notification_play_icon, R.drawable.song_place_holder);
            bigContentViews.setImageViewResource(R.id.notification_play_icon, R.drawable.song_place_holder);
            runnable.run();
        } else {
            // The placeholder goes in first, so the previous item's cover is not shown while the
            // new one loads.
            contentViews.setImageViewResource(R.id.notification_play_icon, R.drawable.song_place_holder);
            bigContentViews.setImageViewResource(R.id.notification_play_icon, R.drawable.song_place_holder);
            // 拉取网络 Cover
            ThreadUtils.post(() -> loadCover(mediaItem, runnable));
        }
    }

    /**
     * Loads through Glide at coverSize; on success the bitmap goes on whichever views still exist,
     * and on failure the placeholder stays; either way the post runs, unless the current item has
     * changed.
     */
    private void loadCover(MediaItem mediaItem, Runnable runnable) {
        ImageLoader2.with(context.getApplicationContext())
                .asBitmap().load(mediaItem.getCoverUrl())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(coverSize, coverSize) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                  com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (!mediaItem.getMediaKey().equals(currentMediaKey)) return;
                        // The views may have been set to null by clearNotification since the
                        // request started.
                        if (contentViews != null) {
                            contentViews.setImageViewBitmap(R.id.notification_play_icon, resource);
                        }
                        if (bigContentViews != null) {
                            bigContentViews.setImageViewBitmap(R.id.notification_play_icon, resource);
                        }
                        runnable.run();
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        if (!mediaItem.getMediaKey().equals(currentMediaKey)) return;
                        runnable.run();
                    }
                });
    }

    /**
     * MIUI wins over everything else; otherwise dark is used when notification text would be
     * unreadable or night mode is on. For example, a MIUI device in night mode gets the MIUI
     * theme.
     */
    private void applyTheme() {
        if (ScreenUtils2.isMiui()) {
            Logger.debug("theme notification miui");
            theme = new MiuiNotificationTheme();
        } else if (NotificationUtils.isNotificationTextUnreadable(context) || UiModeUtils.isNightMode(context)) {
            Logger.debug("theme notification dark");
            theme = new DarkNotificationTheme();
        } else {
            Logger.debug("theme notification light");
            theme = new LightNotificationTheme();
        }
    }

    /**
     * Deferred to the main thread, like the PlayerEvent path, so clearing never races with view
     * updates there.
     */
    public void cancelNotification() {
        AndroidSchedulers.mainThread().scheduleDirect(this::dismissNotification);
    }

    private void dismissNotification() {
        clearNotification();
    }

    /**
     * Besides removing the notification, this drops foreground and all built state, so the next
     * showNotification calls startForeground again and rebuilds from scratch.
     */
    private void clearNotification() {
        notificationManager.cancel(notificationId);
        foreground = false;
        contentViews = null;
        bigContentViews = null;
        notification = null;
    }
}
