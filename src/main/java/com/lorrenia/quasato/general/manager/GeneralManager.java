package com.lorrenia.quasato.general.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.App;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;
import com.lorrenia.quasato.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A search history, kept per user (signed-out users share one list) in shared preferences under
 * its own name: newest first, each name once, at most maxSize entries. The search page's is
 * "search_history" with {@link #MAX_SIZE} entries.
 */
public class GeneralManager {

    static final int MAX_SIZE = 10;
    private static final String PREFS_NAME = "search_history";
    private static final String DEFAULT_USER = "default_user";

    private final Gson gson = new Gson();
    private final String name;
    private final int maxSize;

    public GeneralManager() {
        this(PREFS_NAME, MAX_SIZE);
    }

    public GeneralManager(String name, int maxSize) {
        this.name = name;
        this.maxSize = maxSize;
    }

    private SharedPreferences prefs() {
        return App.INSTANCE.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String key() {
        String userId = UserManager.getUserId();
        return TextUtils.isEmpty(userId) ? DEFAULT_USER : userId;
    }

    public synchronized List<SearchHistoryBean> getHistory() {
        String json = prefs().getString(key(), null);
        List<SearchHistoryBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = gson.fromJson(json, new TypeToken<List<SearchHistoryBean>>() {
                }.getType());
            } catch (RuntimeException e) {
                list = null;
            }
        }
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Adds the entry, or moves an entry of the same name to its new time.
     */
    public synchronized void saveHistory(SearchHistoryBean history) {
        if (history == null || TextUtils.isEmpty(history.name)) {
            return;
        }
        List<SearchHistoryBean> list = getHistory();
        list.remove(history);
        list.add(history);
        Collections.sort(list);
        while (list.size() > maxSize) {
            list.remove(list.size() - 1);
        }
        prefs().edit().putString(key(), gson.toJson(list)).apply();
    }

    public void saveSearchHistory(SearchHistoryBean history) {
        saveHistory(history);
    }

    public synchronized void clearHistory() {
        prefs().edit().remove(key()).apply();
    }
}
