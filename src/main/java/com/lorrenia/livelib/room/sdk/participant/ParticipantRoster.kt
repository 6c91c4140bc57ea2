package com.lorrenia.livelib.room.sdk.participant

import android.content.Context
import android.view.View
import com.lorrenia.framework.App

/**
 * The users on a live's call, each in a slot (the host's own picture is slot -1, the callers'
 * small windows 0, 1, ... stacked up the screen's right side from its middle), and where each
 * slot's window sits on the screen (the live's 368x640 design scaled to the screen, as
 * VideoLayout places the call views).
 */
class ParticipantRoster(context: Context?, private val ownerUid: String?) {

    /** A user's slot: its index, whether it shows video, and the view that shows it. */
    class SlotView(@JvmField var uid: String?, @JvmField var slotIndex: Int, @JvmField var video: Boolean) {
        @JvmField
        var surfaceView: View? = null

        constructor(uid: String?, slotIndex: Int, video: Boolean, surfaceView: View?) : this(uid, slotIndex, video) {
            this.surfaceView = surfaceView
        }
    }

    /** Where a slot's window sits: its left and top edge and its size, in pixels. */
    class SlotLayout(@JvmField val left: Int, @JvmField val top: Int, @JvmField val width: Int, @JvmField val height: Int)

    private val metrics = (context ?: App.INSTANCE).resources.displayMetrics
    private val slots = LinkedHashMap<String?, SlotView>()

    fun add(slot: SlotView) {
        slots[slot.uid] = slot
    }

    fun remove(uid: String?): SlotView? = slots.remove(uid)

    fun contains(uid: String?): Boolean = slots.containsKey(uid)

    fun findSlot(uid: String?): SlotView? = slots[uid]

    fun allUids(): Set<String?> = LinkedHashSet(slots.keys)

    fun count(): Int = slots.size

    /**
     * The first user of the roster whom [inUse] no longer names; the roster's owner counts only
     * with [includeOwner]. Null when every user is still in use.
     */
    fun staleUid(inUse: Set<String?>, includeOwner: Boolean): String? =
        slots.keys.firstOrNull { it !in inUse && (includeOwner || it != ownerUid) }

    fun totalWidth(): Int = metrics.widthPixels

    /**
     * The window of a caller's slot (0 the lowest); null for the host's full picture (a slot
     * below 0).
     */
    fun slotLayout(slotIndex: Int): SlotLayout? {
        if (slotIndex < 0) return null
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        // Screens taller than the design are scaled by height and cropped at the sides, the
        // others by width and cropped at the top and bottom.
        val fullScreen = screenHeight.toFloat() / screenWidth >= DESIGN_HEIGHT / DESIGN_WIDTH
        val scale = if (fullScreen) screenHeight / DESIGN_HEIGHT else screenWidth / DESIGN_WIDTH
        val cropX = if (fullScreen) ((DESIGN_WIDTH * scale - screenWidth) / 2).toInt() else 0
        val cropY = if (fullScreen) 0 else ((DESIGN_HEIGHT * scale - screenHeight) / 2).toInt()
        val width = (ITEM_WIDTH * scale + 0.5f).toInt()
        val height = (ITEM_HEIGHT * scale + 0.5f).toInt()
        val space = (ITEM_SPACE * scale).toInt()
        val left = (ITEM_LEFT * scale).toInt() - cropX
        val lowestTop = (ITEM_TOP * scale).toInt() - cropY + height + space
        return SlotLayout(left, lowestTop - slotIndex * (height + space), width, height)
    }

    /** The slot of [uid], or else the lowest that no one holds; -1 when all [MAX_SLOTS] are taken. */
    fun slotIndexOf(uid: String?): Int {
        slots[uid]?.let { return it.slotIndex }
        return (0 until MAX_SLOTS).firstOrNull { index -> slots.values.none { it.slotIndex == index } } ?: -1
    }

    /** A caller's window in the mixed stream's picture ([videoWidth] by [videoHeight]), where the screen shows it. */
    fun mixLayout(slotIndex: Int, videoWidth: Int, videoHeight: Int): SlotLayout {
        val view = slotLayout(slotIndex) ?: return SlotLayout(0, 0, videoWidth, videoHeight)
        val scaleX = videoWidth.toFloat() / metrics.widthPixels
        val scaleY = videoHeight.toFloat() / metrics.heightPixels
        return SlotLayout((view.left * scaleX).toInt(), (view.top * scaleY).toInt(), (view.width * scaleX).toInt(), (view.height * scaleY).toInt())
    }

    /** A PK side's half (position 0 the left) of the mixed stream's picture. */
    fun pkMixLayout(position: Int, videoWidth: Int, videoHeight: Int): SlotLayout =
        SlotLayout(position * videoWidth / 2, 0, videoWidth / 2, videoHeight)

    /** A PK side's half (position 0 the left) of the screen, 3:4 each, below the room's header. */
    fun pkViewLayout(position: Int): SlotLayout {
        val width = metrics.widthPixels / 2
        return SlotLayout(position * width, metrics.heightPixels / 8, width, width * 4 / 3)
    }

    private companion object {
        const val MAX_SLOTS = 3
        const val DESIGN_WIDTH = 368f
        const val DESIGN_HEIGHT = 640f
        const val ITEM_WIDTH = 98f
        const val ITEM_HEIGHT = 130f
        const val ITEM_LEFT = 260f
        const val ITEM_TOP = 304f
        const val ITEM_SPACE = 10f
    }
}
