/*
 * Maps DiscoverBean sections to typed chart items. map picks the subclass and the entry type from
 * the type string, copies the shared texts and links, and has Gson read the raw list into entries
 * of that type. apply wraps map for use as an RxJava Function and never returns null.
 */
package com.lorrenia.quasato.discover.mapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.quasato.discover.bean.DiscoverBean;
import com.lorrenia.quasato.discover.bean.HashItemBean;
import com.lorrenia.quasato.discover.bean.PictureItemBean;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.CollabChartItem;
import com.lorrenia.quasato.discover.chart.DiscoverRecordings;
import com.lorrenia.quasato.discover.chart.FeaturedWorkChartModel;
import com.lorrenia.quasato.discover.chart.FriendChartData;
import com.lorrenia.quasato.discover.chart.HashChartData;
import com.lorrenia.quasato.discover.chart.PictureChartModel;
import com.lorrenia.quasato.discover.chart.ShareRecordingChartModel;
import com.lorrenia.quasato.discover.chart.StarRankingChartModel;
import com.lorrenia.quasato.discover.chart.UserChartModel;
import com.lorrenia.quasato.discover.chart.WealthRankingChartModel;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.user.model.UserModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * Turns a chart as the server sends it into the chart item of its kind, with its entries read
 * from the raw list. A kind that this client does not know gives an empty recording chart.
 */
public class ChartMapper implements Function<DiscoverBean, ChartItem> {

    /**
     * One Gson instance serves all calls.
     */
    private static final Gson GSON = new Gson();
    /**
     * TypeTokens keep the generic entry types, so Gson builds Recordings, UserModel and the other
     * entry classes; a bare List would give maps instead.
     */
    private static final Type RECORDINGS = new TypeToken<List<Recordings>>() {}.getType();
    private static final Type USERS = new TypeToken<List<UserModel>>() {}.getType();
    private static final Type HASHTAGS = new TypeToken<List<HashItemBean>>() {}.getType();
    private static final Type PICTURES = new TypeToken<List<PictureItemBean>>() {}.getType();

    /** The item for a kind this client shows, or null for any other kind. */
    static ChartItem map(DiscoverBean bean) {
        // This check guards the switch, which would throw on a null string. apply turns the
        // resulting null into a DiscoverRecordings.
        if (bean == null || bean.type == null) {
            return null;
        }
        ChartItem item;
        Type entries;
        switch (bean.type) {
            case "recording_chart":
                item = new FeaturedWorkChartModel();
                entries = RECORDINGS;
                break;
            case "recording_list":
                item = new DiscoverRecordings();
                entries = RECORDINGS;
                break;
            case "collab_chart":
                item = new CollabChartItem();
                entries = RECORDINGS;
                break;
            case "share_chart":
                item = new ShareRecordingChartModel();
                entries = RECORDINGS;
                break;
            case "user_starlight_chart":
                // Only this kind copies the location, period, country code and summary; for every
                // other kind these bean fields are dropped.
                UserChartModel users = new UserChartModel();
                users.location = bean.location;
                users.period = bean.period;
                users.countryCode = bean.countryCode;
                users.summary = bean.summary;
                item = users;
                entries = USERS;
                break;
            case "friend_chart":
                item = new FriendChartData();
                entries = USERS;
                break;
            case "star_ranking":
                item = new StarRankingChartModel();
                entries = USERS;
                break;
            case "wealth_ranking":
                item = new WealthRankingChartModel();
                entries = USERS;
                break;
            case "hashtag_chart":
                item = new HashChartData();
                entries = HASHTAGS;
                break;
            case "image_list":
                item = new PictureChartModel();
                entries = PICTURES;
                break;
            // Any type not named above maps to null.
            default:
                return null;
        }
        // Every kind that reaches this point gets the same shared fields, and callback becomes
        // nextUrl.
        item.chartId = bean.id;
        item.chartType = bean.type;
        item.name = bean.name;
        item.title = bean.title;
        item.subtitle = bean.subtitle;
        item.actionText = bean.actionText;
        item.url = bean.url;
        item.nextUrl = bean.callback;
        item.chartKey = bean.chartKey;
        item.region = bean.region;
        // A missing or JSON null list reads as null. Otherwise Gson reads it as the list type
        // chosen above, and a shape it cannot read makes it throw out of map.
        List<?> list = bean.list == null || bean.list.isJsonNull() ? null : GSON.fromJson(bean.list, entries);
        // An empty list replaces null, so "list": null gives a chart with zero entries rather than
        // a null list.
        item.list = list != null ? list : new ArrayList<>();
        return item;
    }

    /**
     * RxJava 2 rejects null from a mapper, so a null or unknown section becomes a
     * DiscoverRecordings instead.
     */
    @Override
    public ChartItem apply(DiscoverBean bean) {
        ChartItem item = map(bean);
        return item != null ? item : new DiscoverRecordings();
    }
}
