package com.lorrenia.quasato.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.quasato.bean.local.RecommendArtistBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Settings that the app keeps on the device: the artists that the user opened from search, which
 * the search page recommends again (the latest first, at most {@link #MAX_RECOMMEND_ARTISTS}).
 */
public class ConfigManager2 {

    static final int MAX_RECOMMEND_ARTISTS = 10;

    private static final String PREFS = "config_manager";
    private static final String KEY_RECOMMEND_ARTISTS = "recommend_artists";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public ConfigManager2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The kept artists, the latest first; an empty list when none (or the stored text is bad). */
    public synchronized List<RecommendArtistBean> getRecommendArtists() {
        String json = prefs.getString(KEY_RECOMMEND_ARTISTS, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<RecommendArtistBean> artists = gson.fromJson(json, new TypeToken<List<RecommendArtistBean>>() {
            }.getType());
            return artists == null ? new ArrayList<>() : artists;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** Puts artist first; an artist kept before under the same id moves up. */
    public synchronized void addRecommendArtist(RecommendArtistBean artist) {
        if (artist == null) {
            return;
        }
        List<RecommendArtistBean> artists = getRecommendArtists();
        Iterator<RecommendArtistBean> iterator = artists.iterator();
        while (iterator.hasNext()) {
            RecommendArtistBean kept = iterator.next();
            if (kept != null && TextUtils.equals(kept.id, artist.id)) {
                iterator.remove();
            }
        }
        artists.add(0, artist);
        while (artists.size() > MAX_RECOMMEND_ARTISTS) {
            artists.remove(artists.size() - 1);
        }
        prefs.edit().putString(KEY_RECOMMEND_ARTISTS, gson.toJson(artists)).apply();
    }
}
