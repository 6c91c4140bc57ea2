/*
 * A process-wide singleton that caches parsed SVGA entrance animations and avatar bitmap frame
 * sets for the party feed. preloadEntrances starts five asset parses once. Each completion
 * callback stores its entity in the shared fields and posts an EntranceEvent on RxBus with a type
 * code: 1 once both live entities exist, 2 for ranking, 3 for multi-voice and 4 for voice
 * challenge. Avatar frames are decoded lazily from a shuffled list of default drawables, taken in
 * groups of three. reset drops every cached entity, recycles the listed avatar bitmaps and clears
 * the initialized flag, so preloading can run again.
 */
package com.lorrenia.quasato.online.party

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.onlinelib.R

object PartyFeedManager {

    var liveEntrance: SVGAVideoEntity? = null

    var liveTvEntrance: SVGAVideoEntity? = null

    private var rankingEntrance: SVGAVideoEntity? = null

    private var multiVoiceEntrance: SVGAVideoEntity? = null

    private var voiceChallengeEntrance: SVGAVideoEntity? = null

    /**
     * Three-frame default avatar, built once by getDefaultAvatar. When ensureMultiVoiceAvatars has
     * run, this same instance sits in multiVoiceAvatarList, and reset recycles its bitmaps through
     * that list.
     */
    private var defaultAvatar: BitmapFrames? = null

    private var sharedAvatar: BitmapFrames? = null
    private val singleAvatarList = arrayListOf<BitmapFrames>()
    private val multiVoiceAvatarList = arrayListOf<BitmapFrames>()

    /**
     * Default avatar drawables, shuffled once when the object initializes, so the group chosen by
     * getDefaultAvatar shows different images from one process to the next.
     */
    private val defaultAvatarResources = arrayListOf<Int>()
    /**
     * Makes preloadEntrances start its parses only once until reset clears this flag.
     */
    private var initialized = false
    private var loaded = false
    /**
     * Position in multiVoiceAvatarList of the avatar most recently returned by
     * nextMultiVoiceAvatar.
     */
    private var multiVoiceIndex = 0
    /**
     * The first drawable index is AVATAR_GROUP_SIZE * avatarGroupIndex = 3 * 4 = 12, so the avatar
     * uses shuffled entries 12, 13 and 14. That needs at least 15 entries, and the list holds 31.
     */
    private const val AVATAR_GROUP_SIZE = 3
    private var avatarGroupIndex = 4

    init {
        defaultAvatarResources.addAll(arrayOf(
                R.drawable.ic_default_party_feed_avatar_0,
                R.drawable.ic_default_party_feed_avatar_1,
                R.drawable.ic_default_party_feed_avatar_2,
                R.drawable.ic_default_party_feed_avatar_3,
                R.drawable.ic_default_party_feed_avatar_4,
                R.drawable.ic_default_party_feed_avatar_5,
                R.drawable.ic_default_party_feed_avatar_6,
                R.drawable.ic_default_party_feed_avatar_7,
                R.drawable.ic_default_party_feed_avatar_8,
                R.drawable.ic_default_party_feed_avatar_9,
                R.drawable.ic_default_party_feed_avatar_10,
                R.drawable.ic_default_party_feed_avatar_11,
                R.drawable.ic_default_party_feed_avatar_12,
                R.drawable.ic_default_party_feed_avatar_13,
                R.drawable.ic_default_party_feed_avatar_14,
                R.drawable.ic_default_party_feed_avatar_15,
                R.drawable.ic_default_party_feed_avatar_16,
                R.drawable.ic_default_party_feed_avatar_17,
                R.drawable.ic_default_party_feed_avatar_18,
                R.drawable.ic_default_party_feed_avatar_19,
                R.drawable.ic_default_party_feed_avatar_20,
                R.drawable.ic_default_party_feed_avatar_21,
                R.drawable.ic_default_party_feed_avatar_22,
                R.drawable.ic_default_party_feed_avatar_23,
                R.drawable.ic_default_party_feed_avatar_24,
                R.drawable.ic_default_party_feed_avatar_25,
                R.drawable.ic_default_party_feed_avatar_26,
                R.drawable.ic_default_party_feed_avatar_27,
                R.drawable.ic_default_party_feed_avatar_28,
                R.drawable.ic_default_party_feed_avatar_29,
                R.drawable.ic_default_party_feed_avatar_30))
        defaultAvatarResources.shuffle()
    }

    fun preloadEntrances() {
        // The flag is set before any parse starts, so a second call made while parsing is still
        // running does not start duplicate parses. The flag also stays true if parse throws.
        if (initialized) return
        initialized = true
        val context: Context = App.INSTANCE
        // The parser gets the application instance as its context, and each call names an asset
        // file plus the callback that stores its result.
        val decoder = SVGAParser(context)
        // An exception thrown by one parse call is swallowed, and the parse calls after it in this
        // block are skipped. Callback onError handlers ignore failures, so the matching entity
        // field stays null.
        try {
            decoder.parse("svga/party_feed_live_entrance.svga", LiveEntranceCallback())
            decoder.parse("svga/party_feed_live_entrance_tv.svga", LiveTvEntranceCallback())
            decoder.parse("svga/party_feed_ranking_entrance.svga", RankingEntranceCallback())
            decoder.parse("svga/party_feed_multi_voice_entrance.svga", MultiVoiceEntranceCallback())
            decoder.parse("svga/party_feed_voice_challenge_entrance.svga", VoiceChallengeEntranceCallback())
        } catch (ignore: Exception) {
        }
    }

    private fun ensureMultiVoiceAvatars() {
        // Guarantees at least one entry, so the indexing in nextMultiVoiceAvatar never runs on an
        // empty list.
        if (multiVoiceAvatarList.isEmpty()) {
            multiVoiceAvatarList.add(getDefaultAvatar(App.INSTANCE))
        }
    }

    /**
     * Decodes the three bitmaps only on the first call after creation or reset. Later calls return
     * the cached instance and ignore their context argument.
     */
    fun getDefaultAvatar(context: Context): BitmapFrames {
        if (defaultAvatar == null) {
            defaultAvatar = BitmapFrames().apply {
                frameIndex = 0
                val firstIndex = AVATAR_GROUP_SIZE * avatarGroupIndex
                frames = arrayOf<Bitmap?>(BitmapFactory.decodeResource(context.resources, defaultAvatarResources[firstIndex]),
                        BitmapFactory.decodeResource(context.resources, defaultAvatarResources[firstIndex + 1]),
                        BitmapFactory.decodeResource(context.resources, defaultAvatarResources[firstIndex + 2]))
            }
        }
        // Non-null here because the branch above assigns it whenever it was null.
        return defaultAvatar!!
    }

    /**
     * Cycles through the list round-robin. With 3 entries and index 0, successive calls return
     * entries 1, 2, 0, 1 and so on, so the first call does not return entry 0. With a single entry
     * it always returns entry 0 and resets the index.
     */
    fun nextMultiVoiceAvatar(): BitmapFrames {
        ensureMultiVoiceAvatars()
        val targetIndex: Int
        if (multiVoiceAvatarList.size > 1) {
            targetIndex = (multiVoiceIndex + 1) % multiVoiceAvatarList.size
            multiVoiceIndex = targetIndex
        } else {
            multiVoiceIndex = 0
            targetIndex = 0
        }
        return multiVoiceAvatarList[targetIndex]
    }

    fun setRankingEntrance(entrance: SVGAVideoEntity?) {
        rankingEntrance = entrance
    }

    fun setMultiVoiceEntrance(entrance: SVGAVideoEntity?) {
        multiVoiceEntrance = entrance
    }

    fun createRankingEntranceDrawable(): SVGADrawable? {
        // Wraps the shared entity in a new SVGADrawable on every call. It returns null until the
        // ranking parse has completed.
        return if (rankingEntrance != null) SVGADrawable(rankingEntrance!!) else null
    }

    fun setVoiceChallengeEntrance(entrance: SVGAVideoEntity?) {
        voiceChallengeEntrance = entrance
    }

    fun getLiveEntranceEntity(): SVGAVideoEntity? {
        return liveEntrance
    }

    fun getLiveTvEntranceEntity(): SVGAVideoEntity? {
        return liveTvEntrance
    }

    fun getMultiVoiceEntrance(): SVGAVideoEntity? {
        return this.multiVoiceEntrance
    }

    fun getVoiceChallengeEntrance(): SVGAVideoEntity? {
        return this.voiceChallengeEntrance
    }

    /**
     * Clears the entity fields first, then recycles every bitmap in both avatar lists before
     * clearing them. Both flags are cleared last, so a later preloadEntrances call parses again
     * and getDefaultAvatar decodes fresh bitmaps.
     */
    fun reset() {
        liveEntrance = null
        liveTvEntrance = null
        rankingEntrance = null
        multiVoiceEntrance = null
        voiceChallengeEntrance = null
        sharedAvatar = null
        defaultAvatar = null
        for (avatar in singleAvatarList) {
            recycleAvatarSet(avatar)
        }
        for (avatar in multiVoiceAvatarList) {
            recycleAvatarSet(avatar)
        }
        singleAvatarList.clear()
        multiVoiceAvatarList.clear()
        initialized = false
        loaded = false
    }

    /**
     * Recycles each bitmap that is not yet recycled and nulls its slot, then detaches the array. A
     * second call on the same set therefore stops at the frames null check.
     */
    private fun recycleAvatarSet(frameSet: BitmapFrames?) {
        if (frameSet == null) {
            return
        }
        val frames = frameSet.frames ?: return

        if (frames.isNullOrEmpty()) {
            return
        }
        for (i in frames.indices) {
            if (frames[i] != null && !frames[i]!!.isRecycled) {
                frames[i]!!.recycle()
            }
            frames[i] = null
        }
        frameSet.frames = null
    }

    /**
     * The live and live TV callbacks each check the other's field, so only whichever completes
     * second posts type 1.
     */
    class LiveEntranceCallback : SVGAParser.ParseCompletion {
        override fun onError() {}

        override fun onComplete(entity: SVGAVideoEntity) {
            liveEntrance = entity
            if (liveTvEntrance != null) {
                RxBus.getInstance().post(EntranceEvent(1))
            }
        }
    }

    class LiveTvEntranceCallback : SVGAParser.ParseCompletion {
        override fun onError() {}

        override fun onComplete(entity: SVGAVideoEntity) {
            liveTvEntrance = entity
            if (liveEntrance != null) {
                RxBus.getInstance().post(EntranceEvent(1))
            }
        }
    }

    class RankingEntranceCallback : SVGAParser.ParseCompletion {
        override fun onError() {}

        /**
         * Stores the entity and posts type 2 immediately; no other parse result is needed.
         */
        override fun onComplete(entity: SVGAVideoEntity) {
            setRankingEntrance(entity)
            RxBus.getInstance().post(EntranceEvent(2))
        }
    }

    class MultiVoiceEntranceCallback : SVGAParser.ParseCompletion {
        override fun onError() {}

        /**
         * Stores the entity and posts type 3 on its own.
         */
        override fun onComplete(entity: SVGAVideoEntity) {
            setMultiVoiceEntrance(entity)
            RxBus.getInstance().post(EntranceEvent(3))
        }
    }

    class VoiceChallengeEntranceCallback : SVGAParser.ParseCompletion {
        override fun onError() {}

        /**
         * Stores the entity and posts type 4 on its own.
         */
        override fun onComplete(entity: SVGAVideoEntity) {
            setVoiceChallengeEntrance(entity)
            RxBus.getInstance().post(EntranceEvent(4))
        }
    }
}
