package com.lorrenia.quasato.player.notification;

import com.lorrenia.quasato.R;

/**
 * The look of the player notification: its background, text colours and button icons, as
 * resource ids (PlayNotificationManager resolves the colours and sets the background resource).
 */
public abstract class NotificationTheme {

    public abstract int getBackgroundRes();

    public abstract int getTitleColor();

    public abstract int getAuthorColor();

    public int getPlayIcon() {
        return R.drawable.player_notification_play;
    }

    public int getPauseIcon() {
        return R.drawable.player_notification_pause;
    }

    public int getNextIcon() {
        return R.drawable.player_notification_next;
    }

    public int getPreviousIcon() {
        return R.drawable.player_notification_previous;
    }
}

/** MIUI's notification shade; picked before night mode and readability are looked at. */
class MiuiNotificationTheme extends NotificationTheme {

    @Override
    public int getBackgroundRes() {
        return R.drawable.recommend_notification_bg_miui;
    }

    @Override
    public int getTitleColor() {
        return R.color.recommend_notification_title_miui;
    }

    @Override
    public int getAuthorColor() {
        return R.color.recommend_notification_content_miui;
    }
}

/** Night mode, or a system whose notification text would not be readable on a light background. */
class DarkNotificationTheme extends NotificationTheme {

    @Override
    public int getBackgroundRes() {
        return R.drawable.recommend_notification_bg_dark;
    }

    @Override
    public int getTitleColor() {
        return R.color.player_notification_title_dark;
    }

    @Override
    public int getAuthorColor() {
        return R.color.player_notification_author_dark;
    }
}

class LightNotificationTheme extends NotificationTheme {

    @Override
    public int getBackgroundRes() {
        return R.drawable.recommend_notification_bg_light;
    }

    @Override
    public int getTitleColor() {
        return R.color.recommend_notification_title_light;
    }

    @Override
    public int getAuthorColor() {
        return R.color.recommend_notification_content_light;
    }
}
