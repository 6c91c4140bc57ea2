package com.lorrenia.quasato.trend.bean;

/** A guide card of the feed (say, asking for the location permission). */
public class TrendGuideViewModel {
    public String id;
    public GuideCard guideCard;

    /** The card's kind, texts and button colour (hex without '#'). */
    public static class GuideCard {
        public String guideCardType;
        public String title;
        public String desc;
        public String btnText;
        public String btnColor;
    }
}
