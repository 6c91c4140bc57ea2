/*
 * Serves lock-screen suggestions of four kinds: live, ktv, recording and song. A rotation pointer
 * in SuggestStore picks which kind to show, and it moves on or stays put as each request succeeds
 * or fails. Each kind is read first from a disk cache stored as Gson JSON, whose age is checked
 * against a per-kind timestamp in SuggestStore. The network is asked only when the cache yields
 * nothing, and the network results are written back to the cache with a new timestamp before they
 * are trimmed. Dismissed items are tracked in SuggestStore by kind and hash code and filtered out
 * of cached results.
 */
package com.lorrenia.quasato.locker.suggest

import android.annotation.SuppressLint
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.App
import com.lorrenia.framework.cache.DiskCacheManager
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.locker.domain.model.LockSuggest
import com.lorrenia.quasato.locker.domain.repository.LockerSuggestRepository
import com.lorrenia.framework.utils.CollectionUtils
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlin.math.abs
import kotlin.math.min

/**
 * 锁屏推荐相关数据的仓库
 */
internal class LockSuggestRepositoryImpl : LockerSuggestRepository {

    /**
     * Records the suggestion under its kind, with its hashCode as the signature, so any later
     * suggestion with the same kind and hash code counts as dismissed. A null kind is filed under
     * the fixed "error kind" key.
     */
    override fun markDismissed(suggest: LockSuggest) {
        SuggestStore.addSignature(suggest.kind ?: "error kind", suggest.hashCode().toString())
    }

    /**
     * Checked by each loadFromCache branch. It looks up the same kind and hashCode key that
     * markDismissed writes, so the two must stay in step.
     */
    fun isDismissed(suggest: LockSuggest): Boolean {
        return SuggestStore.hasSignature(suggest.kind
                ?: "error kind", suggest.hashCode().toString())
    }

    /**
     * Returns one kind per call and moves the pointer, so successive calls walk live, then ktv,
     * then recording, then song, then live again. For live and ktv, a failure leaves the pointer
     * on the same kind so it is tried again next time, and the result falls back to recordings and
     * then songs. The second onErrorResumeNext also catches a failed recording fallback. Any other
     * stored pointer value takes the live path, with its own pointer updates.
     */
    override fun getSuggestions(): Single<List<LockSuggest>> {
        when (SuggestStore.nextShowSuggestKind) {
            KIND_KTV -> {
                // Success moves the pointer to recording and failure keeps it on ktv. These
                // consumers sit only on the ktv Single, so a fallback result does not move the
                // pointer.
                return getKtvSuggestions()
                        .doOnSuccess(RecordingSuggestSuccessConsumer)
                        .doOnError(KtvSuggestErrorConsumer)
                        .onErrorResumeNext(getRecordingSuggestions())
                        .onErrorResumeNext(getSongSuggestions())
            }
            // Song and recording have no fallback chain, so their errors reach the caller. The
            // pointer is moved as soon as this method runs, whether or not the request later
            // succeeds.
            KIND_SONG -> {
                //下次直接进入推荐直播
                SuggestStore.nextShowSuggestKind = KIND_LIVE
                return getSongSuggestions()
            }
            KIND_RECORDING -> {
                //下次直接进入推荐歌曲
                SuggestStore.nextShowSuggestKind = KIND_SONG
                return getRecordingSuggestions()
            }
            KIND_LIVE -> {
                // Success moves the pointer to ktv and failure keeps it on live.
                return getLiveSuggestions()
                        .doOnSuccess(KtvSuggestSuccessConsumer)
                        .doOnError(LiveSuggestErrorConsumer)
                        .onErrorResumeNext(getRecordingSuggestions())
                        .onErrorResumeNext(getSongSuggestions())
            }
            else -> {
                //默认进入直播
                return getLiveSuggestions()
                        .doOnSuccess(DefaultSuggestSuccessConsumer)
                        .doOnError(DefaultSuggestErrorConsumer)
                        .onErrorResumeNext(getRecordingSuggestions())
                        .onErrorResumeNext(getSongSuggestions())
            }
        }
    }

    /**
     * Cache first: the cache Maybe completes empty when its callable returns null, and only then
     * is the network Single subscribed. The network path either emits a list or fails, so toSingle
     * never sees an empty source.
     */
    @SuppressLint("CheckResult")
    fun getLiveSuggestions(): Single<List<LockSuggest>> {
        return loadFromCache(KIND_LIVE)
                .switchIfEmpty(fetchFromNet(KIND_LIVE).toMaybe())
                .toSingle()
    }

    /**
     * Same cache-then-network shape as getLiveSuggestions, for ktv, whose cache counts as fresh
     * for 10 minutes.
     */
    @SuppressLint("CheckResult")
    fun getKtvSuggestions(): Single<List<LockSuggest>> {
        return loadFromCache(KIND_KTV)
                .switchIfEmpty(fetchFromNet(KIND_KTV).toMaybe())
                .toSingle()
    }

    /**
     * Same shape for songs, using the 24-hour cache window.
     */
    @SuppressLint("CheckResult")
    fun getSongSuggestions(): Single<List<LockSuggest>> {
        return loadFromCache(KIND_SONG)
                .switchIfEmpty(fetchFromNet(KIND_SONG).toMaybe())
                .toSingle()
    }

    /**
     * Same shape for recordings, using the 24-hour cache window.
     */
    @SuppressLint("CheckResult")
    fun getRecordingSuggestions(): Single<List<LockSuggest>> {
        return loadFromCache(KIND_RECORDING)
                .switchIfEmpty(fetchFromNet(KIND_RECORDING).toMaybe())
                .toSingle()
    }

    /**
     * Each kind saves the whole response to its cache in doOnSuccess before its mapper runs, and
     * the song and recording mappers then trim it to 3 and 1 items. So the cache can hold more
     * items than are shown. An empty response is still saved with a fresh timestamp, but
     * loadFromCache treats an empty cached list as a miss.
     */
    private fun fetchFromNet(kind: String): Single<List<LockSuggest>> {
        val api = QuasaToApplication.getApplicationComponent().httpClient
        when (kind) {
            KIND_SONG -> {
                return api.fetchLockScreenRecommend(15, KIND_SONG)
                        .doOnSuccess(SaveSongSuggestConsumer)
                        .flatMap(SongSuggestMapper)
            }
            KIND_RECORDING -> {
                return api.fetchLockScreenRecommend(10, KIND_RECORDING)
                        .doOnSuccess(SaveRecordingSuggestConsumer)
                        .flatMap(RecordingSuggestMapper)
            }
            KIND_KTV -> {
                return api.fetchLockScreenRecommend(1, KIND_KTV)
                        .doOnSuccess(SaveKtvSuggestConsumer)
                        .flatMap(KtvSuggestMapper)
            }
            KIND_LIVE -> {
                return api.fetchLockScreenRecommend(1, KIND_LIVE)
                        .doOnSuccess(SaveLiveSuggestConsumer)
                        .flatMap(LiveSuggestMapper)
            }
            else -> {
                return Single.error<List<LockSuggest>>(Exception("kind error"))
            }
        }
    }

    /**
     * The returned Maybe is empty when the cache is too old or has nothing usable, which sends the
     * caller to the network. Song and recording entries stay valid for 24 hours, and ktv and live
     * for 10 minutes. The abs() call also accepts a saved time that lies in the future, such as
     * after the clock moves back.
     */
    private fun loadFromCache(kind: String): Maybe<List<LockSuggest>> {
        when (kind) {
            KIND_SONG -> {
                return Maybe.fromCallable {
                    val now = System.currentTimeMillis()
                    val cacheTime = SuggestStore.songCacheTime
                    if (abs(now - cacheTime) <= longCacheDuration) {
                        val suggests = DiskCacheManager.getInstance().get(App.INSTANCE, songsCacheKey)
                        val fromJson = GsonUtils.getGson().fromJson<List<LockSuggest>>(suggests, SongSuggestListType().type)
                        // An empty parsed list skips to the null return below, so the network is
                        // asked.
                        if (CollectionUtils.isEmpty(fromJson)) {

                        } else {
                            val resultList = ArrayList<LockSuggest>(3)
                            // Takes at most the first 3 undismissed songs in cached order. For
                            // example, with 15 cached and the first two dismissed, items 3, 4 and
                            // 5 are returned.
                            for (suggest in fromJson) {
                                if (resultList.size == 3) {
                                    break
                                }
                                if (!isDismissed(suggest)) {
                                    resultList.add(suggest)
                                }
                            }
                            if (resultList.isNotEmpty()) {
                                Logger2.d(TAG, "get suggest ${resultList.size} song from cache")
                                // Example: 5 cached and 1 not dismissed. The song dismissals are
                                // cleared, and the result is that one song plus the first 2 other
                                // cached entries, so 3 are shown.
                                if (resultList.size < 3 && fromJson.size > 3) {
                                    // Dismissals are cleared before topping up. The added entries
                                    // are chosen with !in, which compares by equals, not by the
                                    // hashCode signature.
                                    SuggestStore.clearKind(KIND_SONG)
                                    val subList = fromJson.filter { it !in resultList }.take(3 - resultList.size)
                                    val list = ArrayList<LockSuggest>(resultList)
                                    list.addAll(subList)
                                    return@fromCallable list
                                }
                                return@fromCallable resultList
                            } else {
                                // Every cached song is dismissed, so the song dismissals are
                                // cleared and the list starts again from the top. With 2 cached
                                // songs, both are shown again.
                                SuggestStore.clearKind(KIND_SONG)
                                val subList = fromJson.subList(0, min(3, fromJson.size))
                                return@fromCallable subList
                            }
                        }
                    }
                    // Reached for a stale or empty cache; a null result makes the Maybe complete
                    // empty.
                    return@fromCallable null
                }
            }
            KIND_RECORDING -> {
                return Maybe.fromCallable {
                    val now = System.currentTimeMillis()
                    val cacheTime = SuggestStore.recordingCacheTime
                    if (abs(now - cacheTime) <= longCacheDuration) {
                        val suggests = DiskCacheManager.getInstance().get(App.INSTANCE, recordingsCacheKey)
                        val fromJson = GsonUtils.getGson().fromJson<List<LockSuggest>>(suggests, RecordingSuggestListType().type)
                        if (CollectionUtils.isEmpty(fromJson)) {

                        } else {
                            // Only the first undismissed recording is returned. If all are
                            // dismissed, the recording dismissals are cleared and the first cached
                            // recording is shown again, so a fresh non-empty cache never falls
                            // through to the network.
                            val resultList = ArrayList<LockSuggest>(1)
                            for (suggest in fromJson) {
                                if (!isDismissed(suggest)) {
                                    resultList.add(suggest)
                                    break
                                }
                            }
                            if (resultList.isNotEmpty()) {
                                Logger2.d(TAG, "get suggest ${resultList.size} recordings from cache")
                                return@fromCallable resultList
                            } else {
                                SuggestStore.clearKind(KIND_RECORDING)
                                val subList = fromJson.subList(0, min(1, fromJson.size))
                                return@fromCallable subList
                            }
                        }
                    }
                    return@fromCallable null
                }
            }
            KIND_KTV -> {
                return Maybe.fromCallable {
                    val now = System.currentTimeMillis()
                    val cacheTime = SuggestStore.ktvCacheTime
                    // Inclusive 10-minute window: an age of exactly 600000 ms still counts as
                    // fresh.
                    if (abs(now - cacheTime) <= shortCacheDuration) {
                        val suggests = DiskCacheManager.getInstance().get(App.INSTANCE, ktvCacheKey)
                        val fromJson = GsonUtils.getGson().fromJson<List<LockSuggest>>(suggests, KtvSuggestListType().type)
                        if (CollectionUtils.isEmpty(fromJson)) {

                        } else {
                            // Unlike songs, every undismissed ktv entry is returned, with no cap.
                            // Nothing is cleared when none remain, so a fully dismissed cache
                            // yields null and a new network fetch.
                            val resultList = fromJson.filter {
                                !isDismissed(it)
                            }
                            if (resultList.isNotEmpty()) {
                                Logger2.d(TAG, "get suggest ${resultList.size} ktv from cache")
                                return@fromCallable resultList
                            }
                        }
                    }
                    return@fromCallable null
                }
            }
            KIND_LIVE -> {
                return Maybe.fromCallable {
                    val now = System.currentTimeMillis()
                    val cacheTime = SuggestStore.liveCacheTime
                    // Strict comparison here, so a live cache exactly 600000 ms old counts as
                    // stale, while a ktv cache of the same age still counts as fresh.
                    if (abs(now - cacheTime) < shortCacheDuration) {
                        val suggests = DiskCacheManager.getInstance().get(App.INSTANCE, liveCacheKey)
                        val fromJson = GsonUtils.getGson().fromJson<List<LockSuggest>>(suggests, LiveSuggestListType().type)
                        if (CollectionUtils.isEmpty(fromJson)) {

                        } else {
                            // Same filter as ktv: every undismissed item, or null when none are
                            // left.
                            val resultList = fromJson.filter {
                                !isDismissed(it)
                            }
                            if (resultList.isNotEmpty()) {
                                Logger2.d(TAG, "get suggest ${resultList.size} live from cache")
                                return@fromCallable resultList
                            }
                        }
                    }
                    return@fromCallable null
                }
            }
            else -> {
                // An unknown kind errors instead of completing empty, so switchIfEmpty never
                // reaches the network for it.
                return Maybe.error(Exception("kind error"))
            }
        }
    }

    /**
     * A TypeToken subclass that captures List<LockSuggest> so Gson can read the cached JSON back
     * as a list. The four ListType classes have the same body.
     */
    private class KtvSuggestListType : TypeToken<List<LockSuggest>>()

    /**
     * Used on the ktv branch: a failed ktv load keeps ktv as the next kind.
     */
    private object KtvSuggestErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            SuggestStore.nextShowSuggestKind = KIND_KTV
        }
    }

    /**
     * Used on the live branch: a live success moves the pointer on to ktv.
     */
    private object KtvSuggestSuccessConsumer : Consumer<List<LockSuggest>> {
        override fun accept(t: List<LockSuggest>) {
            SuggestStore.nextShowSuggestKind = KIND_KTV
        }

    }

    /**
     * Stamps ktvCacheTime and writes the whole network list as JSON under ktvCacheKey. It runs
     * before KtvSuggestMapper, so an empty list is stored as well.
     */
    private object SaveKtvSuggestConsumer : Consumer<List<LockSuggest>> {
        override fun accept(t: List<LockSuggest>) {
            with(t) {
                Logger2.d(TAG, "get suggest ktv from net ${size}")
                Logger2.d(TAG, "save suggest ${size} ktv to cache")
                SuggestStore.ktvCacheTime = System.currentTimeMillis()
                DiskCacheManager.getInstance().put(App.INSTANCE, ktvCacheKey, GsonUtils.getGson().toJson(this))
            }
        }
    }

    /**
     * Turns an empty ktv response into an error, so getSuggestions falls back to recordings; a
     * non-empty list passes through untouched.
     */
    private object KtvSuggestMapper : Function<List<LockSuggest>, Single<List<LockSuggest>>> {
        override fun apply(t: List<LockSuggest>): Single<List<LockSuggest>> {
            return if (t.size <= 0) {
                Single.error(Exception("get ktv from net empty list"))
            } else {
                Single.just(t)
            }
        }

    }

    private class LiveSuggestListType : TypeToken<List<LockSuggest>>()

    /**
     * Used on the live branch: a failed live load keeps live as the next kind.
     */
    private object LiveSuggestErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            SuggestStore.nextShowSuggestKind = KIND_LIVE
        }
    }

    /**
     * Does for the live cache what SaveKtvSuggestConsumer does for ktv; loadFromCache checks this
     * timestamp with the strict 10-minute test.
     */
    private object SaveLiveSuggestConsumer : Consumer<List<LockSuggest>> {
        override fun accept(t: List<LockSuggest>) {
            with(t) {
                Logger2.d(TAG, "get suggest live from net ${size}")
                Logger2.d(TAG, "save suggest ${size} live to cache")
                SuggestStore.liveCacheTime = System.currentTimeMillis()
                DiskCacheManager.getInstance().put(App.INSTANCE, liveCacheKey, GsonUtils.getGson().toJson(this))
            }
        }
    }

    /**
     * An empty live response becomes an error, which starts the recording and song fallbacks.
     */
    private object LiveSuggestMapper : Function<List<LockSuggest>, Single<List<LockSuggest>>> {
        override fun apply(t: List<LockSuggest>): Single<List<LockSuggest>> {
            return if (t.size <= 0) {
                Single.error(Exception("get live from net empty list"))
            } else {
                Single.just(t)
            }
        }
    }

    private class SongSuggestListType : TypeToken<List<LockSuggest>>()

    /**
     * Failure on the default branch sets the pointer to live, so the next call takes the live
     * branch.
     */
    private object DefaultSuggestErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            SuggestStore.nextShowSuggestKind = KIND_LIVE
        }
    }

    /**
     * Success on the default branch works like a live success: the pointer goes to ktv.
     */
    private object DefaultSuggestSuccessConsumer : Consumer<List<LockSuggest>> {
        override fun accept(t: List<LockSuggest>) {
            SuggestStore.nextShowSuggestKind = KIND_KTV
        }
    }

    /**
     * Stores the full song response, not the trimmed 3, so later cache reads can step past
     * dismissed songs for 24 hours.
     */
    private object SaveSongSuggestConsumer : Consumer<List<LockSuggest>> {
        override fun accept(t: List<LockSuggest>) {
            with(t) {
                Logger2.d(TAG, "save suggest  ${size} songs to cache")
                SuggestStore.songCacheTime = System.currentTimeMillis()
                DiskCacheManager.getInstance().put(App.INSTANCE, songsCacheKey, GsonUtils.getGson().toJson(this))
            }
        }
    }

    /**
     * Example: 15 songs from the network gives the first 3, and 2 songs gives both. An empty
     * response becomes an error, which reaches the caller on the song branch or the end of the
     * fallback chain elsewhere.
     */
    private object SongSuggestMapper : Function<List<LockSuggest>, Single<List<LockSuggest>>> {
        override fun apply(t: List<LockSuggest>): Single<List<LockSuggest>> {
            return if (t.size <= 0) {
                Single.error(Exception("get song from net empty list"))
            } else {
                val list = t.subList(0, min(3, t.size))
                Logger2.d(TAG, "get suggest ${list.size} songs from net")
                Single.just(list)
            }
        }

    }

    private class RecordingSuggestListType : TypeToken<List<LockSuggest>>()

    /**
     * Used on the ktv branch: a ktv success sets recording as the next kind.
     */
    private object RecordingSuggestSuccessConsumer : Consumer<List<LockSuggest>> {
        override fun accept(t: List<LockSuggest>) {
            SuggestStore.nextShowSuggestKind = KIND_RECORDING
        }

    }

    /**
     * Like SaveSongSuggestConsumer, keeps the full untrimmed recording list in cache and stamps
     * recordingCacheTime.
     */
    private object SaveRecordingSuggestConsumer : Consumer<List<LockSuggest>> {
        override fun accept(t: List<LockSuggest>) {
            with(t) {
                Logger2.d(TAG, "save suggest ${size} recordings to cache")
                SuggestStore.recordingCacheTime = System.currentTimeMillis()
                DiskCacheManager.getInstance().put(App.INSTANCE, recordingsCacheKey, GsonUtils.getGson().toJson(this))
            }
        }
    }

    /**
     * Returns only the first recording of the response; an empty response becomes an error.
     */
    private object RecordingSuggestMapper : Function<List<LockSuggest>, Single<List<LockSuggest>>> {
        override fun apply(t: List<LockSuggest>): Single<List<LockSuggest>> {
            return if (t.isEmpty()) {
                Single.error(Exception("get recording from net empty list"))
            } else {
                val subList = t.subList(0, min(1, t.size))
                Logger2.d(TAG, "get suggest ${subList.size} recordings from net")
                Single.just(subList)
            }
        }
    }

    companion object {
        /**
         * These strings serve as the pointer values in SuggestStore, as the kind argument sent to
         * fetchLockScreenRecommend and as the keys passed to clearKind.
         */
        private const val KIND_LIVE = "live"
        private const val KIND_KTV = "ktv"
        private const val KIND_SONG = "song"
        private const val KIND_RECORDING = "recording"
        /**
         * 600000 ms, used for the ktv and live caches.
         */
        private const val shortCacheDuration = 10 * 60 * 1000L
        /**
         * 86400000 ms, used for the song and recording caches.
         */
        private const val longCacheDuration = 24 * 60 * 60 * 1000L
        /**
         * One disk cache key per kind, each paired with its own timestamp field in SuggestStore,
         * which is set whenever the key is written.
         */
        private val songsCacheKey = "key_locker_suggest_songs"
        private val recordingsCacheKey = "key_locker_suggest_recordings"
        private val ktvCacheKey = "key_locker_suggest_ktv"
        private val liveCacheKey = "key_locker_suggest_live"
        private val TAG = LockSuggestRepositoryImpl::class.java.simpleName
    }
}
