/*
 * Turns a page's item list into a play queue, choosing the conversion by the request event's
 * source tag and, for some tags, by substrings of pageTag. Some branches return a list of
 * MediaItem for the caller. The tweet-feed branches instead write the queue straight into
 * PlayDataManager through replaceMedias and return null. Whenever a built item matches the tag of
 * PlayDataManager's current media, that current media object is put in its place, so the queue
 * holds the very instance that is playing. canPlayCurrentList reads PlayDataManager's page tag and
 * checks it against a similar, but not identical, set of tags.
 */
package com.lorrenia.quasato.player

import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.RecentPlaylistEntity
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.player.playlist.toMediaSource
import com.lorrenia.quasato.player.playlist.toMediaSourceFromNearby
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.subpage.billboard.BillboardItemModel
import com.lorrenia.quasato.tweet.model.TweetContainerBean

/**
 * 构建携带播放列表
 * @param playerListAddDataEvent 入口事件
 * @param list 源数组
 * @param pageTag 页面
 */
fun buildPlayerList(
    playerListAddDataEvent: PlayRequestEvent,
    list: List<Any>?,
    pageTag: String,
    sourceData: List<Any>
): List<MediaItem>? {
    val tag = playerListAddDataEvent.sourceTag
    // A null or empty source tag builds nothing and returns null.
    if (tag.isNullOrEmpty()) return null
    // If list is null or empty, sourceData is used instead. For example, list = [] with three
    // source items converts those three.
    val dataList = if (list.isNullOrEmpty()) sourceData else list
    return when (tag) {
        "trend_popular",
        "trend_following",
        "sing_nearby",
        "trend_explore",
        "sing_recommend" -> {
            //建立队列快照
            prepareTweetPlayList(dataList)
            // Returns null because the queue is already stored in PlayDataManager.
            null
        }
        "music_list" -> {
            // Every element is cast to TweetContainerBean without a check. Elements with no
            // tweetBean or recording are dropped by mapNotNull.
            dataList?.mapNotNull {
                (it as TweetContainerBean).tweetBean?.recoding?.let { recording ->
                    recording.toMediaSource(null)
                }
            }
        }
        "trend_nearby" -> {
            dataList?.mapNotNull {
                // The safe cast drops anything that is not a nearby-user view model.
                it as? TrendNearByUserViewModel
            }?.mapNotNull {
                // The current media is passed into the conversion, and the tweet's rInfo is copied
                // onto the built recording.
                it.toMediaSourceFromNearby(null, PlayDataManager.getCurrentMedia())?.apply {
                    recording?.rInfo = it.tweetBean?.rInfo
                }?.let { x ->
                    if (x.matchesTag(PlayDataManager.getCurrentMedia()?.tag ?: ""))
                        // On a tag match, the current media replaces the new item. When nothing is
                        // playing, an empty string is compared instead.
                        PlayDataManager.getCurrentMedia()
                    else x
                }
            }
        }
        "playdetail_recommend" -> null
        "song_detail_daily",
        "song_detail_total",
        "song_detail_collab" -> {
            //单曲详情中的热唱
            null
        }
        else -> {
            // This is a second dispatch on the source tag. If no tag matches here, the branches
            // below test substrings of pageTag.
            when (tag) {
                "trend_country_rising_stars",
                "trend_country_rank",
                "trend_country_top_trend" -> {
                    //top trend数据
                    dataList?.mapNotNull { it as? BillboardItemModel }?.mapNotNull {
                        // Billboard items take their recording from tweetBean, and rInfo is copied
                        // the same way as in the nearby branch.
                        it.tweetBean.recoding.toMediaSource(null)?.apply {
                            recording?.rInfo = it.tweetBean?.rInfo
                        }?.let { x ->
                            if (x.matchesTag(PlayDataManager.getCurrentMedia()?.tag ?: ""))
                                PlayDataManager.getCurrentMedia()
                            else x
                        }
                    }
                }
                else -> {
                    when {
                        // These substring checks run in order, and the first match wins. The
                        // covers and collabs checks test the source tag, not pageTag.
                        pageTag.contains("profile_moments") -> {
                            //个人主页中的moments列表
                            prepareTweetPlayList(dataList)
                            null
                        }
                        pageTag.contains("topic_popular") -> {
                            //主题详情中的热唱
                            prepareTweetPlayList(dataList)
                            null
                        }
                        pageTag.contains("topic_latest") -> {
                            //主题详情中的最新
                            prepareTweetPlayList(dataList)
                            null
                        }
                        tag.contains("profile_covers") -> {
                            //个人详情中的翻唱
                            dataList?.filter {
                                // Only Recordings and RecentPlaylistEntity elements are kept;
                                // everything else is discarded before conversion.
                                it is Recordings || it is RecentPlaylistEntity
                            }?.mapNotNull {
                                if (it is RecentPlaylistEntity) {
                                    val r =
                                        try {
                                            // A RecentPlaylistEntity holds its Recordings as JSON
                                            // in mediaBeanString. A parse exception yields null,
                                            // which drops that entry.
                                            GsonUtils.get().fromJson(it.mediaBeanString, Recordings::class.java)
                                        } catch (e: Exception) {
                                            null
                                        }
                                    r?.let { it1 ->
                                        it1.toMediaSource(null)
                                    }
                                } else {
                                    (it as Recordings).toMediaSource(null)
                                }?.let { x ->
                                    if (x.matchesTag(PlayDataManager.getCurrentMedia()?.tag ?: ""))
                                        PlayDataManager.getCurrentMedia()
                                    else x
                                }
                            }
                        }
                        // This uses the same conversion as the covers branch, including the JSON
                        // fallback and the reuse of the current media.
                        tag.contains("profile_collabs") -> {
                            //个人详情中的合唱
                            dataList?.filter {
                                it is Recordings || it is RecentPlaylistEntity
                            }?.mapNotNull {
                                if (it is RecentPlaylistEntity) {
                                    val r =
                                        try {
                                            GsonUtils.get().fromJson(it.mediaBeanString, Recordings::class.java)
                                        } catch (e: Exception) {
                                            null
                                        }
                                    r?.let { it1 ->
                                        it1.toMediaSource(null)
                                    }
                                } else {
                                    (it as Recordings).toMediaSource(null)
                                }?.let { x ->
                                    if (x.matchesTag(PlayDataManager.getCurrentMedia()?.tag ?: ""))
                                        PlayDataManager.getCurrentMedia()
                                    else x
                                }
                            }
                        }
                        else -> null
                    }
                }
            }
        }
    }
}

/**
 * Builds the queue from video and audio tweet view models and hands it to PlayDataManager. The
 * queue is not returned, so callers get null.
 */
private fun prepareTweetPlayList(list: List<Any>?) {
    list?.filter {
        // Only these two view-model types pass the filter, which makes the later cast to
        // TrendBaseTweetViewModel rely on both extending it.
        it is TrendTweetMusicVideoViewModel || it is TrendTweetMusicAudioViewModel
    }?.mapNotNull { vm ->
        val v = vm as TrendBaseTweetViewModel
        (if (v.tweetBean?.repost != null)
            v.tweetBean?.repost?.recoding?.let { it.toMediaSource(null) }
        else
            v.tweetBean?.recoding?.let { it.toMediaSource(null) }
        )?.apply {
            // A repost plays the reposted tweet's recording, but rInfo always comes from the outer
            // tweet.
            recording?.rInfo = v.tweetBean?.rInfo
        }?.let { x ->
            if (x.matchesTag(PlayDataManager.getCurrentMedia()?.tag ?: ""))
                PlayDataManager.getCurrentMedia()
            else x
        }
    }?.let {
        // This runs whenever the input list is non-null. If no element converts, the queue is
        // replaced with an empty list.
        PlayDataManager.replaceMedias(it)
    }
}

/**
 * 当前类型的列表是否允许播放全部
 */
fun canPlayCurrentList(): Boolean {
    val pageTag = PlayDataManager.getPageTag()
    // A null or empty page tag gives false. Exact tag matches give true. Any other tag is true
    // only if it contains one of the five listed substrings. Unlike buildPlayerList,
    // trend_explore, sing_nearby and sing_recommend are not accepted here.
    return !pageTag.isNullOrEmpty() && when (pageTag) {
        "trend_popular",
        "trend_country_rising_stars",
        "trend_country_rank",
        "trend_following",
        "music_list",
        "trend_nearby",
        "playdetail_recommend",
        "trend_country_top_trend",
        "song_detail_daily",
        "song_detail_total",
        "song_detail_collab" -> true
        else ->
            (pageTag ?: "").contains("profile_moments")
                || (pageTag ?: "").contains("topic_popular")
                || (pageTag ?: "").contains("topic_latest")
                || (pageTag ?: "").contains("profile_covers")
                || (pageTag ?: "").contains("profile_collabs")
    }
}
