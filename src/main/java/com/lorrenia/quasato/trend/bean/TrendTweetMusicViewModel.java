package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.UserAlbum;
import java.util.List;

/** A tweet of the feed that shares a recording (song). */
public class TrendTweetMusicViewModel extends TrendBaseTweetViewModel {
    public Recordings theMusic;
    public PromotionCard promotionCard;
    public List<String> hashLabels;
    public boolean isLocalAddedItem;
    /** A locally added recording that is not the newest one. */
    public boolean isNotFirstLocalAddedItem;

    public Recordings getTheMusic() {
        return theMusic;
    }

    public Recordings getMusic() {
        return theMusic;
    }

    /** The photos of a recording's music video. */
    public static class MvPhotos {
        public List<UserAlbum.UserAlbumPhoto> items;
    }

    /** A card that promotes something beside the recording: icon, text and a gradient. */
    public static class PromotionCard {
        private String icon;
        private String text;
        private String colorStart;
        private String colorEnd;
        /** Where a tap on the card leads. */
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public String getColorStart() {
            return colorStart;
        }

        public String getColorEnd() {
            return colorEnd;
        }

        public String getUrl() {
            return url;
        }

        public boolean isEmpty() {
            return text == null || text.isEmpty();
        }
    }
}
