/*
 * Keeps one process-wide list of recommended songs, filled first from a disk cache and then from
 * the server when the cache has nothing usable or is stale. refreshSongs() reads the cache entry,
 * and its subscriber either keeps the cached list and checks the saved fetch time or falls through
 * to fetchSongsFromNetwork(). A server result that has songs replaces the list, is written back to
 * the same cache key and stamps the fetch time in preferences, which the next refreshSongs()
 * compares against. Callers read the result through hasSongs() and getSongs(); the list is
 * replaced, never merged, and stays empty until a load succeeds.
 */
package com.lorrenia.quasato.recommend;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.general.bean.SongList;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class SMSongsRecommendManager {
   private static SMSongsRecommendManager instance;
   private io.reactivex.disposables.CompositeDisposable disposables;
   private String tag;
   private List<SongList.Song> songs;

   private SMSongsRecommendManager() {
      this.tag = "SMSongsRecommendManager";
      this.initDisposables();
      this.songs = new ArrayList();
   }

   /**
    * Creates the single instance on the first call; later calls return the same object, so the
    * loaded songs outlive any one screen.
    */
   public static SMSongsRecommendManager getInstance() {
      if(instance == null) {
         instance = new SMSongsRecommendManager();
      }

      return instance;
   }

   private void initDisposables() {
      if(this.disposables == null) {
         this.disposables = new io.reactivex.disposables.CompositeDisposable();
      }

   }

   /**
    * False both for a null list and for an empty one; since songs starts as an empty list, this
    * stays false until some load delivers songs.
    */
   public boolean hasSongs() {
      boolean result;
      if(this.songs != null && !this.songs.isEmpty()) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Returns the stored list itself; a later load assigns a new list, so a reference taken earlier
    * keeps the old songs.
    */
   public List<SongList.Song> getSongs() {
      return this.songs;
   }

   // Loads the cached songs first; fetches from the network when the cache is empty,
   // failed to load, or is older than 30 minutes.
   public void refreshSongs() {
      // Recreates the container if it is missing, so the subscription below can always be added to
      // it.
      this.initDisposables();
      ApiSubscriber subscriber = new ApiSubscriber() {
         @Override
         public void onData(Object data) {
            this.onSuccess((SongList)data);
         }

         @Override
         public void onFinish() {
            Logger2.log(SMSongsRecommendManager.this.tag, "onFinish  isSuccess=" + this.getMode());
            // The log labels getMode() as isSuccess; when it returns false, the network fetch is
            // started from here.
            if(!this.getMode()) {
               SMSongsRecommendManager.this.fetchSongsFromNetwork();
            }

         }

         @Override
         public void onNetworkError() {
            Logger2.logError("", "onNetError");
         }

         public void onSuccess(SongList list) {
            Logger2.log(SMSongsRecommendManager.this.tag, "data=" + JsonUtils.toJson(list));
            // A cached list replaces songs only when it is non-null and non-empty; an empty or
            // absent cache goes straight to the network.
            if(list != null && list.song_list != null && !list.song_list.isEmpty()) {
               SMSongsRecommendManager.this.songs = list.song_list;
               // The stamp reads 0L when no fetch has ever stored one; 1800000 ms is 30 × 60 ×
               // 1000, so the cached list is kept at once while a fresh fetch starts if the stamp
               // is past that window.
               if(DateUtils2.isExpired(com.lorrenia.framework.preferences.AppPreferences.INSTANCE.getPreferences().getLong("songs_recommend_time", 0L), 1800000L)) {
                  SMSongsRecommendManager.this.fetchSongsFromNetwork();
               }
            } else {
               SMSongsRecommendManager.this.fetchSongsFromNetwork();
            }

         }

         @Override
         public void showError(int code, String message) {
         }
      };
      // The TypeToken carries the full SongList type so the cache read can rebuild that class from
      // its stored data.
      RxCache.readCacheSafe("cache_songs_recommend_datas", (new TypeToken<SongList>() {
      }).getType()).compose(RxCache.passThroughTransformer()).subscribe(subscriber);
      // Added to disposables so this cache subscription can be disposed together with the
      // container.
      this.disposables.add(subscriber.getDisposable());
   }

   // Fetches the songs from the server, then caches them with the fetch time.
   private void fetchSongsFromNetwork() {
      this.initDisposables();
      ApiSubscriber subscriber = new ApiSubscriber() {
         @Override
         public void onData(Object data) {
            this.onSuccess((SongList)data);
         }

         @Override
         public void onFinish() {
         }

         @Override
         public void onNetworkError() {
         }

         public void onSuccess(SongList list) {
            Logger2.log(SMSongsRecommendManager.this.tag, "" + JsonUtils.toJson(list));
            // An empty or null server answer leaves the current songs, the cache and the time
            // stamp unchanged.
            if(list != null && list.song_list != null && !list.song_list.isEmpty()) {
               SMSongsRecommendManager.this.songs = list.song_list;
               CacheStore.getInstance().saveAsync("cache_songs_recommend_datas", list);
               // Stamped only after a non-empty result, so refreshSongs() measures its 30-minute
               // window from the last fetch that returned songs.
               com.lorrenia.framework.preferences.AppPreferences.INSTANCE.getPreferences().edit().putLong("songs_recommend_time", System.currentTimeMillis()).apply();
            }

         }

         @Override
         public void showError(int code, String message) {
         }
      };
      // Results are observed on the Android main thread, so the assignment to songs and the
      // preference write happen there.
      QuasaToApplication.getAppComponent().getApiClient().getApiService().getRecommendSongs().observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
   }

   public void release() {
   }
}
