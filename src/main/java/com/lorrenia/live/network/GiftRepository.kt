/*
 * Wraps the gift-related ApiService calls behind one singleton and passes every returned
 * Observable through RxCache.passThroughTransformer. The balance methods store the returned values
 * into AppConfig.holder inside map, so nothing is saved until a subscriber receives the response.
 * Both public gift-sending methods hand their arguments to the private buildAndSendGift. That
 * method turns the arguments into a SendGiftRequest and chooses between the single and the batch
 * endpoint. Props, gift boxes and debris merges each build their own request and call the matching
 * endpoint directly.
 */
package com.lorrenia.live.network

import android.text.TextUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.request.MergeGiftDebrisRequest
import com.lorrenia.live.model.request.MergeGiftDebrisResponse
import com.lorrenia.live.model.request.SendBackPackRequest
import com.lorrenia.live.model.request.SendGiftBoxRequest
import com.lorrenia.live.model.request.SendGiftBoxResponse
import com.lorrenia.live.model.request.SendGiftRequest
import com.lorrenia.live.model.response.SendGiftResponse
import com.lorrenia.live.model.response.SendPropsResponse
import com.lorrenia.live.model.response.StatisticsAssetsResponse
import com.lorrenia.live.module.effect.EffectManager
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import java.util.UUID

/**
 * Repository for gift assets
 */
object GiftRepository {

    /**
     * Get gold and silver asset balance from server
     */
    fun getGoldAssets(): Observable<StatisticsAssetsResponse> {
        // One call asks for two comma-separated fields. When data is null, the apply block is
        // skipped and nothing is saved.
        return HttpClient.API.getStatisticsAssets("current_gold,silver")
                .map {
                    it.data?.apply {
                        AppConfig.holder.apply {
                            saveBalance(current_gold)
                            saveBalance(silver)
                        }
                    }
                    // map has to return the response itself, because the result of apply is
                    // discarded, so callers receive the same object the server sent.
                    it
                }
                .compose(RxCache.passThroughTransformer())
    }

    /**
     * Get starlight asset balance from server
     */
    fun getStarlightAssets(): Observable<StatisticsAssetsResponse> {
        // Same pattern as getGoldAssets, but it requests only the starlight field and stores that
        // one value.
        return HttpClient.API.getStatisticsAssets("starlight")
                .map {
                    it.data?.apply {
                        AppConfig.holder.saveStarlight(starlight)
                    }
                    it
                }
                .compose(RxCache.passThroughTransformer())
    }

    /**
     * Build request and send gift
     */
    private fun buildAndSendGift(
            touid: Long?,
            giftId: Int?,
            workId: String?,
            count: Int?,
            requestId: String?,
            activityIds: String?,
            workType: Int?,
            scenes: String?,
            toSubUid: Long?,
            singingId: Long?,
            barrageMsg: String?,
            sendType: Int?,
            ids: String?,
            uids: List<Long>?,  // formatted like [1234, 1235]
            pkId: String?,
            bubbleId: Int,
            barrageId: Int,
            batchToUids: String?,
            currentPrice: Int,
            challengeId: Long?
    ): Observable<SendGiftResponse> {
        // Nullable numbers are converted with ?.toString(), so an absent argument leaves its field
        // null instead of holding the text "null". bubble_id, barrage_id and current_price are
        // non-null Ints and are copied as they are.
        val request = SendGiftRequest().apply {
            this.touid = touid?.toString()
            this.gift_id = giftId?.toString()
            this.count = count?.toString()
            this.work_id = workId
            this.request_id = requestId
            this.activity_ids = activityIds
            this.work_type = workType?.toString()
            // scenes is already a String, so ?.toString() returns the same value, or null when
            // scenes is null.
            this.scenes = scenes?.toString()
            this.to_sub_uid = toSubUid?.toString()
            this.singing_id = singingId?.toString()
            this.barrage_msg = barrageMsg
            this.ids = ids
            this.send_type = sendType?.toString()
            this.pk_id = pkId
            this.bubble_id = bubbleId
            this.barrage_id = barrageId
            this.batch_to_uids = batchToUids
            this.current_price = currentPrice
            this.challengeId = challengeId?.toString()
            // Format uids as an array string, e.g. [1234, 1235]
            uids?.let {
                // contentToString turns listOf(1234L, 1235L) into "[1234, 1235]" and an empty list
                // into "[]". When uids is null, the field is not set at all.
                this.uids = uids.toTypedArray().contentToString()
            }
        }

        // The endpoint is picked from the number of comma-separated parts. Null or "" goes to
        // sendGift, and so does "12", which splits into one part. "12,34" splits into two parts
        // and goes to sendBatchGift. "12," also counts as two parts, because split keeps the
        // trailing empty string.
        return if (batchToUids.isNullOrEmpty() || (batchToUids.split(",").size < 2)) {
            // Fewer than two batch receivers: send as a single gift
            request.batch_to_uids = ""
            // The field is cleared before a single send, so a lone id such as "12" is not sent in
            // batch_to_uids, and null becomes "".
            HttpClient.API.sendGift(request).compose(RxCache.passThroughTransformer())
        } else {
            // The batch call sends the same request, with batch_to_uids left as given.
            HttpClient.API.sendBatchGift(request).compose(RxCache.passThroughTransformer())
        }
    }

    /**
     * Send backpack prop
     */
    fun sendProps(
            to_uid: String?,
            ids: String?,
            props_id: String?,
            work_id: String?,
            work_type: String?
    ): Observable<SendPropsResponse> {
        val request = SendBackPackRequest().apply {
            this.to_uid = to_uid
            this.ids = ids
            this.props_id = props_id
            this.work_id = work_id
            this.work_type = work_type
        }
        // The five string arguments go into SendBackPackRequest unchanged, with no conversion or
        // defaults.
        return HttpClient.API.sendProps(request)
                .compose(RxCache.passThroughTransformer())
    }

    /**
     * Send a gift
     */
    fun sendGiftWithParams(
            touid: Long?,
            giftId: Int?,
            workId: String?,
            count: Int?,
            requestId: String?,
            activityIds: String?,
            workType: Int?,
            scenes: String,
            toSubUid: Long?,
            singingId: Long?,
            sendType: Int?,
            ids: String?,
            pkId: String?,
            batchToUids: String?,
            currentPrice: Int,
            challengeId: Long?
    ): Observable<SendGiftResponse> {
        // Passes its arguments through and fixes the rest: no barrage message, no uids list, and
        // bubble and barrage ids of 0.
        return buildAndSendGift(
            touid = touid,
            giftId = giftId,
            workId = workId,
            count = count,
            requestId = requestId,
            activityIds = activityIds,
            workType = workType,
            scenes = scenes,
            toSubUid = toSubUid,
            singingId = singingId,
            barrageMsg = null,
            sendType = sendType,
            ids = ids,
            uids = null,
            pkId = pkId,
            bubbleId = 0,
            barrageId = 0,
            batchToUids = batchToUids,
            currentPrice = currentPrice,
            challengeId = challengeId
        )
    }

    /**
     * Send a gift with noble bonus information
     */
    fun sendGiftWithNobleBonus(
            giftId: Int?,
            workId: String?,
            workType: Int?,
            barrageMsg: String?,
            uids: List<Long>?
    ): Observable<SendGiftResponse> {
        // Because batchToUids is passed as "", this always goes to the single sendGift endpoint.
        // Each call gets a fresh random UUID as its request id, with count 1 and touid 0.
        val userInfo = UserManager.currentUser()
        val bubbleEffect = EffectManager.getInstance().getUserBubble()
        val barrageEffect = EffectManager.getInstance().getUserBarrage()

        // Bubble and barrage privileges only apply to visible nobles
        val bubble: Int
        val barrage: Int
        // Bubble and barrage ids come from EffectManager only when a current user exists and
        // isNobleVisiable is true. Otherwise both stay 0.
        if (userInfo != null && userInfo.isNobleVisiable) {
            // A privilegeId that is not numeric makes toInt throw NumberFormatException right
            // here, before any Observable is created. For example, "15" becomes 15, while a null
            // or empty id becomes 0.
            bubble = if (bubbleEffect != null && !TextUtils.isEmpty(bubbleEffect.privilegeId)) bubbleEffect.privilegeId!!.toInt() else 0
            barrage = if (barrageEffect != null && !TextUtils.isEmpty(barrageEffect.privilegeId)) barrageEffect.privilegeId!!.toInt() else 0
        } else {
            bubble = 0
            barrage = 0
        }

        // Use the build and send method
        return buildAndSendGift(
            touid = 0L,
            giftId = giftId,
            workId = workId,
            count = 1,
            requestId = UUID.randomUUID().toString(),
            activityIds = "",
            workType = workType,
            scenes = "",
            toSubUid = 0L,
            singingId = 0L,
            barrageMsg = barrageMsg,
            sendType = 0,
            ids = "",
            uids = uids,
            pkId = "",
            bubbleId = bubble,
            barrageId = barrage,
            batchToUids = "",
            currentPrice = 0,
            challengeId = 0L
        )
    }

    /**
     * Send a gift box
     */
    fun sendGiftBox(
            toUid: String?,
            giftBoxId: String?,
            workId: String?,
            workType: String?,
            requestId: String?,
            activityIds: String?,
            pkId: String?,
            batchToUids: String?,
            count: Long
    ): Observable<SendGiftBoxResponse> {
        // The constructor arguments are positional and must stay in this order. The third argument
        // is always "1", and the Long count is sent as its decimal text, so 3 becomes "3".
        return HttpClient.API.sendGiftBox(SendGiftBoxRequest(toUid, giftBoxId, "1", workId, workType, requestId, activityIds, pkId, batchToUids, count.toString()))
                .compose(RxCache.passThroughTransformer())
    }

    /**
     * Merge gift debris
     */
    fun mergeGiftDebris(debrisId: Int?): Observable<MergeGiftDebrisResponse> {
        // debrisId is passed as given, including null, with no check made here.
        return HttpClient.API.mergeGiftDebris(MergeGiftDebrisRequest(debrisId))
                .compose(RxCache.passThroughTransformer())
    }
}
