/*
 * Builds the feed's analytics events and sends them through EventLogger. Most functions write keys
 * such as data_source, card_id, container_type or result into a map the caller passes in, so that
 * map is changed. They then log it with a page, an event object name and a source, and some read
 * the page and source from StateManager when they run. Most functions whose names end in Async
 * build and log on Schedulers.io(). Card id and container type come from a type switch over known
 * feed models, and unknown models get empty strings.
 */
package com.lorrenia.quasato.trend

import android.util.Log
import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.state.StateManager
import com.lorrenia.quasato.discover.chart.FeaturedWorkChartModel
import com.lorrenia.quasato.discover.chart.PictureChartModel
import com.lorrenia.quasato.discover.chart.UserChartModel
import com.lorrenia.quasato.trend.adapter3.TrendConnectAdapter
import com.lorrenia.quasato.trend.label.KtvLabelDelegate
import com.lorrenia.quasato.trend.label.LiveLabelDelegate
import com.lorrenia.quasato.trend.bean.TrendNoContentViewModel
import io.reactivex.schedulers.Schedulers

/** The feed's event logs. */
object TrendLogger {

fun reportCardAsync(model: Any, params: Map<String, String>? = null) {
    Schedulers.io().scheduleDirect(Runnable {
        // Page and source are read inside the task, so they reflect StateManager at the moment the
        // io worker runs, which may differ from the state at call time.
        val currentPage = StateManager.getInstance().currentPage
        val currentSource = StateManager.getInstance().currentSource
        ArrayMap<String, Any>().apply {
            this["card_id"] = getCardId(model)
            this["container_type"] = getContainerType(model)
            // Caller params are added last, so a card_id or container_type key in them replaces
            // the derived value.
            params?.let { putAll(it) }
        }.also {
            EventLogger.getInstance().logEvent(currentPage, "card", currentSource, it)
        }
    })
}

/**
 * Synchronous form of reportCardAsync with a caller-chosen event object name; page and source are
 * captured on the calling thread.
 */
fun reportCard(model: Any, obj: String, params: Map<String, String>? = null) {
    val currentPage = StateManager.getInstance().currentPage
    val currentSource = StateManager.getInstance().currentSource
    ArrayMap<String, Any>().apply {
        this["card_id"] = getCardId(model)
        this["container_type"] = getContainerType(model)
        params?.let { putAll(it) }
    }.also {
        EventLogger.getInstance().logEvent(currentPage, obj, currentSource, it)
    }
}

/**
 * Both a null id and an unrecognized model end up as an empty string through the elvis. For
 * example, a TrendNoContentViewModel gets container type no_follow_feed but card id "".
 */
private fun getCardId(model: Any): String {
    return when (model) {
        is PictureChartModel -> model.chartId
        is FeaturedWorkChartModel -> model.chartId
        is UserChartModel -> model.chartId
        is KtvLabelDelegate.KtvLabelModel -> model.modelId
        is LiveLabelDelegate.LiveLabelModel -> model.modelId
        is TrendConnectAdapter.ConnectItem -> model.key
        else -> null
    } ?: ""
}

/**
 * Each model class has a fixed container label. If a model matched more than one branch, the first
 * branch would win.
 */
private fun getContainerType(model: Any): String {
    return when (model) {
        is PictureChartModel -> "image_list"
        is FeaturedWorkChartModel -> "recording_chart"
        is UserChartModel -> "user_starlight_chart"
        is KtvLabelDelegate.KtvLabelModel -> "ktv_list"
        is LiveLabelDelegate.LiveLabelModel -> "live_list"
        is TrendNoContentViewModel -> "no_follow_feed"
        is TrendConnectAdapter.ConnectItem -> "connect"
        else -> ""
    }
}

/**
 * data_source is set to fromView in the caller's map, and reportEvent adds page and source from
 * StateManager; isLiked picks the event object like or unlike.
 */
fun reportLikeToggle(isLiked: Boolean, params: MutableMap<String, Any?>, fromView: String?, fromSource: String?) {
    params["data_source"] = fromView
    reportEvent(when {
        isLiked -> "like"
        else -> "unlike"
    }, params)
}

/**
 * target_id and user_id are written only when non-null, so values already in the map are kept
 * otherwise. dataSource serves both as the data_source param and as the first argument of the
 * three-argument logEvent.
 */
fun reportResultWithDataSource(params: MutableMap<String, Any?>, targetId: String?, userId: String?, success: Boolean, dataSource: String?, type: String?) {
    targetId?.let { params["target_id"] = it }
    userId?.let { params["user_id"] = it }
    params["data_source"] = dataSource
    params["result"] = if (success) "success" else "failed"
    EventLogger.getInstance().logEvent(dataSource, type, params)
}

/**
 * Shared helper for events tied to whatever page and source StateManager holds at call time.
 */
fun reportEvent(obj: String, params: Map<String, Any?>?) {
    val currentPage = StateManager.getInstance().currentPage
    val currentSource = StateManager.getInstance().currentSource
    EventLogger.getInstance().logEvent(currentPage, obj, currentSource, params)
}

/**
 * Nothing is logged without a page name. Timing params come from
 * LogManager.getTimeParams(startTime), and page_close is logged with "fragment" as the third
 * argument and fromSource as the fourth, besides a verbose logcat line.
 */
fun reportPageClose(startTime: Long, fromView: String?, fromSource: String?) {
    if (fromView == null) {
        return
    }
    val params = LogManager.getTimeParams(startTime)
    Log.v("TrendLogger", "page = $fromView, source=$fromSource, $params")
    EventLogger.getInstance().logEvent(fromView, "page_close", "fragment", fromSource, params)
}

/**
 * Logs a user_name event; putUserParams writes the same data_source value again.
 */
fun reportUserName(params: MutableMap<String, Any?>, userId: String?, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    putUserParams(params, userId, dataSource, type, "user_name")
}

/**
 * Same flow as reportUserName with the event name user_avatar.
 */
fun reportUserAvatar(params: MutableMap<String, Any?>, userId: String?, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    putUserParams(params, userId, dataSource, type, "user_avatar")
}

/**
 * Shared tail for the user events. The username parameter receives the caller's userId, and a null
 * value becomes an empty user_id. A null dataSource or type is passed to logEvent as an empty
 * string.
 */
private fun putUserParams(map: MutableMap<String, Any?>, username: String?, dataSource: String?, type: String?, eventType: String) {
    map["data_source"] = dataSource
    map["user_id"] = username?.let { it } ?: ""
    EventLogger.getInstance().logEvent(dataSource ?: "", eventType, type ?: "", map)
}

/**
 * A null dataSource or type becomes an empty string in the logEvent call, whereas
 * reportCardDataSource passes nulls through.
 */
fun reportSubItem(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource ?: "", "sub_item", type ?: "", params)
}

fun reportResult(params: MutableMap<String, Any?>, targetId: String?, userId: String?, success: Boolean, fromSource: String?, type: String?) {
    // Like reportResultWithDataSource, but data_source is not set.
    targetId?.let { params["target_id"] = it }
    userId?.let { params["user_id"] = it }
    params["result"] = if (success) "success" else "failed"
    // fromSource is the first logEvent argument here, where reportResultWithDataSource passes
    // dataSource.
    EventLogger.getInstance().logEvent(fromSource, type, params)
}

/**
 * Null dataSource and type reach logEvent unchanged; the event object is card.
 */
fun reportCardDataSource(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource, "card", type, params)
}

/**
 * Same as reportCardDataSource with the event object user.
 */
fun reportUserDataSource(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource, "user", type, params)
}

/**
 * logEvent runs before uploadLogAsync is requested, so this card event is recorded ahead of the
 * upload request.
 */
fun reportCardDataSourceAndFlush(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource ?: "", "card", type ?: "", params)
    EventLogger.getInstance().uploadLogAsync()
}

/**
 * Logs a cover event; nulls become empty strings.
 */
fun reportCover(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource ?: "", "cover", type ?: "", params)
}

/**
 * Logs a more_button event; nulls become empty strings.
 */
fun reportMoreButton(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource ?: "", "more_button", type ?: "", params)
}

/**
 * is_install_whatsapp is stored as a Boolean value, not as a string.
 */
fun reportWhatsappShare(params: MutableMap<String, Any?>, isInstalled: Boolean, dataSource: String?, type: String?) {
    params["is_install_whatsapp"] = isInstalled
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource ?: "", "share_button", type ?: "", params)
}

/**
 * Page and source come from StateManager via reportEvent, so dataSource appears only as the
 * data_source param.
 */
fun reportVideo(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    reportEvent("video", params)
}

fun reportDeleteButton(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource ?: "", "delete", type ?: "", params)
}

fun reportCommentButton(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    params["data_source"] = dataSource
    EventLogger.getInstance().logEvent(dataSource ?: "", "comment_button", type ?: "", params)
}

/**
 * The map gets no data_source key here. A null dataSource becomes empty, while a null type is
 * passed as is.
 */
fun reportGiftButton(params: MutableMap<String, Any?>, dataSource: String?, type: String?) {
    EventLogger.getInstance().logEvent(dataSource ?: "", "gift_button", type, params)
}

// region 自定义

fun buildContainerParams(container: String?, card: String?): ArrayMap<String, Any> {
    // Each call returns a fresh map that callers extend. Nulls become empty strings, so both
    // container_type and card_id are always present.
    val params = ArrayMap<String, Any>()
    params["container_type"] = container ?: ""
    params["card_id"] = card ?: ""
    return params
}

fun reportBannerClickAsync(container: String?, card: String?, id: Int, url: String?, fromView: String?, fromSource: String?) {
    // Params are built inside the io task. fromView and fromSource are passed unchanged, nulls
    // included.
    Schedulers.io().scheduleDirect {
        val params = buildContainerParams(container, card)
        params["banner_id"] = id
        params["url"] = url ?: ""
        EventLogger.getInstance().logEvent(
            fromView,
            "sub_item",
            fromSource,
            params
        )
    }
}

/**
 * Unlike the other Async variants, this is not posted through Schedulers.io(). It calls
 * logEventAsync directly on the calling thread.
 */
fun reportRoomSubItemAsync(roomType: Int?, roomId: Long?, fromView: String?, fromSource: String?) {
    // Logged on the calling thread with the same container_type mapping as reportRoomSubItem.
    EventLogger.getInstance().logEvent(
        fromView ?: "",
        "sub_item",
        fromSource ?: "",
        mapOf(
            "container_type" to when (roomType) {
                0 -> "ktvroom"
                1 -> "partyroom"
                2 -> "vocalroom"
                else -> ""
            },
            "room_id" to roomId
        )
    )
}

/**
 * Same keys as reportBannerClickAsync, logged on the calling thread.
 */
fun reportBannerClick(container: String?, card: String?, id: Int, url: String?, fromView: String?, fromSource: String?) {
    val params = buildContainerParams(container, card)
    params["banner_id"] = id
    params["url"] = url ?: ""
    EventLogger.getInstance().logEvent(
        fromView,
        "sub_item",
        fromSource,
        params
    )
}

/**
 * Null page and source become empty strings here, whereas reportBannerClickAsync passes them
 * through.
 */
fun reportCardWithSourceAsync(container: String?, card: String?, fromView: String?, fromSource: String?) {
    Schedulers.io().scheduleDirect {
        val params = buildContainerParams(container, card)
        EventLogger.getInstance().logEvent(fromView ?: "", "card", fromSource ?: "", params)
    }
}

/**
 * index is stored as an Int, a null user or reason becomes an empty string, and the event object
 * is PYMK.
 */
fun reportPymkAsync(container: String?, card: String?, index: Int, user: String?, reason: String?, fromView: String?, fromSource: String?) {
    Schedulers.io().scheduleDirect {
        val params = buildContainerParams(container, card)
        params["index"] = index
        params["target_id"] = user ?: ""
        params["reason"] = reason ?: ""
        EventLogger.getInstance().logEvent(fromView, "PYMK", fromSource, params)
    }
}

/**
 * Same keys as reportPymkAsync, logged on the calling thread.
 */
fun reportPymk(container: String?, card: String?, index: Int, user: String?, reason: String?, fromView: String?, fromSource: String?) {
    val params = buildContainerParams(container, card)
    params["index"] = index
    params["target_id"] = user ?: ""
    params["reason"] = reason ?: ""
    EventLogger.getInstance().logEvent(fromView, "PYMK", fromSource, params)
}

/**
 * No container keys are set, only index and target_id. The event object is delete and the source
 * is fixed as people_you_may_know.
 */
fun reportPymkDelete(index: Int, user: String?, fromView: String?) {
    val params = ArrayMap<String, Any>()
    params["index"] = index
    params["target_id"] = user ?: ""
    EventLogger.getInstance().logEvent(fromView, "delete", "people_you_may_know", params)
}

/**
 * Uses the three-argument logEvent with people_you_may_know as the second argument, and result is
 * success or failed.
 */
fun reportPymkResult(container: String?, card: String?, user: String?, reason: String?, result: Boolean, fromView: String?) {
    val params = buildContainerParams(container, card)
    params["target_id"] = user ?: ""
    params["result"] = if (result) "success" else "failed"
    params["reason"] = reason ?: ""
    EventLogger.getInstance().logEvent(fromView, "people_you_may_know", params)
}

/**
 * Builds the same params as reportPymkResult and logs them the same way.
 */
fun reportPymkResultAlt(container: String?, card: String?, user: String?, reason: String?, result: Boolean, fromView: String?) {
    val params = buildContainerParams(container, card)
    params["target_id"] = user ?: ""
    params["result"] = if (result) "success" else "failed"
    params["reason"] = reason ?: ""
    EventLogger.getInstance().logEvent(fromView, "people_you_may_know", params)
}

/**
 * For example, roomType 1 with roomId 42 logs container_type partyroom and room_id 42. A null
 * roomType or a value of 3 gives an empty container_type, and a null roomId stays null in the map.
 */
fun reportRoomSubItem(roomType: Int?, roomId: Long?, fromView: String?, fromSource: String?) {
    EventLogger.getInstance().logEvent(
        fromView ?: "",
        "sub_item",
        fromSource ?: "",
        mapOf(
            "container_type" to when (roomType) {
                0 -> "ktvroom"
                1 -> "partyroom"
                2 -> "vocalroom"
                else -> ""
            },
            "room_id" to roomId
        )
    )
}

/**
 * Logs the guide card's position as index; a null guideCard becomes an empty string.
 */
fun reportAuthority(guideIndex: Int, guideCard: String?, fromView: String?, fromSource: String?) {
    val params = ArrayMap<String, Any>()
    params["index"] = guideIndex
    params["guide_card"] = guideCard ?: ""
    EventLogger.getInstance().logEvent(fromView, "authority", fromSource, params)
}

fun reportAuthorityAsync(guideIndex: Int, guideCard: String?, fromView: String?, fromSource: String?) {
    Schedulers.io().scheduleDirect {
        // This map allows null values, so a null guideCard is logged as null rather than as the
        // empty string reportAuthority uses.
        val params = ArrayMap<String, Any?>()
        params["index"] = guideIndex
        params["guide_card"] = guideCard
        EventLogger.getInstance().logEvent(fromView, "authority", fromSource, params)
    }
}

// endregion
}
