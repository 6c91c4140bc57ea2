/*
 * Builds and shows a bottom-sheet drawer of room function entries, grouped into tabs.
 * rebuildGroups takes the groups from LiveGiftCache, or a local default group when that cache is
 * empty. It keeps only allowed categories and entries visible for the show mode and the user's
 * seat, then pushes the result to the open dialog. With no dialog open, it only reports the
 * red-dot state to the listener. Changing currentSeatId or bgMusicLimit rebuilds the groups, and
 * clicking an entry notifies the listener, dismisses the dialog and clears that entry's red dot.
 */
package com.lorrenia.ktvlib.controller

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.adapter.DrawerPagerAdapter2
import com.lorrenia.ktvlib.comment.DrawerEntryAdapter
import com.lorrenia.ktvlib.data.PartyPrefs
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.module.drawer.bean.DrawerGroupEntity
import com.lorrenia.live.module.drawer.bean.DrawerInfoEntity
import com.lorrenia.live.module.drawer.data.DrawerRepository
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates

/**
 * showMode is matched against each entry's show value, and a showMode of 1 skips the seat-based
 * location check entirely.
 */
class DrawerController(private val context: Context,
                       private val roomId: Long,
                       private val showMode: Int,
                       val listener: DrawerListener?) : DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
    View.OnClickListener, DrawerEntryAdapter.DrawerInteraction {

    /** 当前用户主持座位id */
    var currentSeatId by Delegates.observable(-100) { _, old, new ->
        if (old != new) rebuildGroups()
    }

    /** 背景音乐功能是否受限 */
    var bgMusicLimit by Delegates.observable(false) { _, old, new ->
        if (old != new) rebuildGroups()
    }

    interface DrawerListener {
        /** 抽屉item被点击 */
        fun onDrawerItemSelected(entity: DrawerInfoEntity)

        /** 红点状态变化 */
        fun onRedDotChanged(hasRedDot: Boolean)
    }

    companion object {
        /** 默认抽屉入口 */
        private val defaultDrawerItems = arrayOf(
            DrawerInfoEntity().apply {
                isDynamic = false
                resId = R.drawable.multi_voice_drawer_sound_effect_drawable
                name = ResourceUtils.getString(R.string.recorder_effects_function_text)
                category = 0
                show = 2
                location = 2
            },
            DrawerInfoEntity().apply {
                isDynamic = false
                resId = R.drawable.multi_voice_drawer_background_music_drawable
                name = ResourceUtils.getString(R.string.multi_voice_drawer_music)
                category = 1
                show = 2
                location = 2
            },
            DrawerInfoEntity().apply {
                isDynamic = false
                resId = R.drawable.multi_voice_drawer_room_info_drawable
                name = ResourceUtils.getString(R.string.multi_voice_drawer_room_info)
                category = 2
            },
            DrawerInfoEntity().apply {
                isDynamic = false
                resId = R.drawable.multi_voice_drawer_room_report_drawable
                name = ResourceUtils.getString(R.string.multi_voice_drawer_room_report)
                category = 3
            }
        )
        /**
         * Appended to the fallback group only when AppPreferences.multiRoomKickEnable is true;
         * location 3 shows it for seats 100 through 204.
         */
        private val audioResetItem = DrawerInfoEntity().apply {
            isDynamic = false
            resId = R.drawable.multi_voice_drawer_audio_reset_drawable
            name = ResourceUtils.getString(R.string.multi_voice_drawer_audio_reset)
            category = 7
            show = 2
            location = 3
        }
    }

    /**
     * Cleared on every dialog dismissal, while disposables is cleared only by release.
     */
    private val dismissDisposables = CompositeDisposable()
    private val disposables = CompositeDisposable()
    private var dialog: DrawerDialog? = null
    private val groups = mutableListOf<DrawerGroupEntity>()

    fun release() {
        dialog?.dismiss()
        disposables.clear()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imb_close -> {
                dialog?.dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissDisposables.clear()
    }

    override fun onShow(dialog: DialogInterface) {

    }

    /**
     * Categories 8 and 12 also turn off their one-time guide flags in PartyPrefs before the
     * listener is told.
     */
    override fun onEntityClicked(entity: DrawerInfoEntity) {
        when (entity.category) {
            8 -> PartyPrefs.isShowDrawerGiftChallengeFlag = false
            12 -> PartyPrefs.isNeedShowTurntableGuide = false
        }
        listener?.onDrawerItemSelected(entity)

        dialog?.dismiss()

        // The red dot is cleared locally and the groups rebuilt before the server call, so the UI
        // updates even if the request fails, whose errors are ignored.
        if (entity.isShowRedDot) {
            entity.isShowRedDot = false
            rebuildGroups()
            KtvHttpClient.instance.api.clickDrawerIcon("ktv", entity.iconId)
                .compose(RxCache.passThroughTransformer())
                .subscribeIgnoringErrors()
        }
    }

    /** 打开 */
    fun show() {
        // A new dialog is created on each call, and rebuildGroups runs after show so the freshly
        // built dialog receives the groups.
        dialog = DrawerDialog(context)
            .also {
                it.setOnShowListener(this)
                it.setOnDismissListener(this)
                it.show()
            }
        rebuildGroups()
    }

    private fun rebuildGroups() {

        var groupList = LiveGiftCache.drawerGroups
        if (groupList.isNullOrEmpty()) {
            // Requests a preload so a later rebuild can use server groups; this pass falls back to
            // the single default tab.
            DrawerRepository.getInstance().preloadDrawerList(roomId)

            groupList = listOf(DrawerGroupEntity(
                ResourceUtils.getString(R.string.ktv_drawer_tabs_default_title),
                (if (!AppPreferences.multiRoomKickEnable) {
                    defaultDrawerItems.toList()
                } else {
                    defaultDrawerItems.toList() + audioResetItem
                })))
        }

        val groupsFiltered = groupList
            .map {

                // Keeps only whitelisted categories (9, 10 and 11 are excluded), then applies
                // visibility; a group with null items stays null here.
                return@map DrawerGroupEntity(it.title, it.items?.filter { it.category in listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 14, 15) }
                    ?.filter {
                        return@filter isVisible(it)
                    })
            }
            .filter {
                // Drops groups left with null or no items, so no empty tab is shown.
                return@filter !it.items.isNullOrEmpty()
            }

        groups.apply {
            this.clear()
            this.addAll(groupsFiltered)
        }

        // With a dialog present, its updateRedDots reports the red-dot state, so the listener is
        // not called twice.
        if (dialog != null) {
            dialog?.setGroups(groups)
        } else {
            listener?.onRedDotChanged(hasRedDot(this.groups))
        }
    }

    /**
     * Example: with showMode 2, an entry with show 2 or 0 passes to the location check, while show
     * 1 is hidden.
     */
    private fun isVisible(item: DrawerInfoEntity): Boolean {
        if (bgMusicLimit && item.category == 1) return false
        if (item.show == 0 || item.show == showMode) {
            return isLocationVisible(item)
        }
        return false
    }

    /** 位置是否可见 */
    private fun isLocationVisible(item: DrawerInfoEntity): Boolean {
        // Example: location 1 with seat 150 is visible, but with seat 100 it is hidden; location 2
        // needs seat 100 exactly; unknown location values are visible.
        if (showMode == 1 || item.location == 0) {
            return true
        }
        when (item.location) {
            2 -> {
                return this.currentSeatId == 100
            }
            1 -> {
                return this.currentSeatId in 101..204
            }
            3 -> {
                return this.currentSeatId in 100..204
            }
            else -> {
                return true
            }
        }
    }

    private fun hasRedDot(list: List<DrawerGroupEntity>): Boolean {
        // Groups with null items count as having no red dot.
        return list.any { it.items?.any { it.isShowRedDot } == true }
    }

    /**
     * Inner class so it can use the controller as click listener, adapter interaction and red-dot
     * reporter.
     */
    inner class DrawerDialog(context: Context) : BottomSheetDialog(context) {

        private val lytDialog: ViewGroup by bindView(R.id.lyt_dialog)
        private val imbClose: ImageButton by bindView(R.id.imb_close)
        private val vtbPager: SlidingTabLayout by bindView(R.id.vtb_pager)
        private val vpgPager: ViewPager by bindView(R.id.vpg_pager)

        private val adapter = DrawerPagerAdapter2(this@DrawerController)

        init {
            setContentView(R.layout.dialog_ktv_drawer_controller)
        }

        /**
         * Runs when setContentView in init installs the layout, wiring the close button, pager
         * adapter and tab strip together.
         */
        override fun onContentChanged() {
            imbClose.setOnClickListener(this@DrawerController)
            vpgPager.adapter = adapter
            vtbPager.setViewPager(vpgPager)
            // Nested scrolling is turned off on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                vpgPager.isNestedScrollingEnabled = false
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()

            // Removes the dim and makes the window and the sheet container behind lyt_dialog
            // transparent, so only the layout's own background shows.
            window?.apply {
                setDimAmount(0f)
                setBackgroundDrawableResource(android.R.color.transparent)

                (lytDialog.parent as? ViewGroup)?.setBackgroundResource(android.R.color.transparent)
            }
        }

        /**
         * 设置数据并刷新UI
         */
        fun setGroups(data: List<DrawerGroupEntity>) {
            adapter.setGroups(data)
            vtbPager.notifyDataSetChanged()
            // Every refresh returns to the first tab.
            vpgPager.currentItem = 0
            updateRedDots(data)
        }

        /**
         * Tab index matches group index, so each group's red dot toggles the dot on its own tab.
         */
        private fun updateRedDots(list: List<DrawerGroupEntity>) {
            val color = ResourceUtils.getColor(R.color.common_base_color)
            var hasRedDot = false
            list.forEachIndexed { index, it ->
                val dot = it.items?.any { it.isShowRedDot } == true
                if (dot) {
                    vtbPager.showDot(index)
                    hasRedDot = true
                } else {
                    vtbPager.hideMsg(index)
                }
                // The message view color is set for every tab, whether its dot is shown or hidden.
                vtbPager.getMsgView(index)?.setBackgroundColor(color)
            }
            // Reports true if any tab shows a dot.
            listener?.onRedDotChanged(hasRedDot)
        }
    }
}
