/*
 * Drives the seat-singing panel of a multi-voice room: a bottom sheet that lists the room's seat
 * songs from poster's room data, plus one locally pending song. While the sheet is showing, each
 * MediaLogRecord posted on RxBus becomes a pending SeatSongItem. Its audio is taken from the
 * userSongs cache or fetched with SongDownloader, and then it is submitted through addSeatSong.
 * Selecting, deleting and the auto-play toggle go to poster as requests, while playSong and
 * stopIfPlaying drive player and post events to poster. The shared fields pendingItem,
 * loadingState, songLoader and currentSeatId are read by the inner dialog whenever it redraws, and
 * every dialog call is null-safe, so nothing is drawn before showDialog has run.
 */
package com.lorrenia.ktvlib.controller

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quavarex.lego.c_2
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.comment.SongListAdapter
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.controller.ChatController
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.event.MediaLogRecord
import com.lorrenia.quasato.general.recorder.effect.DataFiles
import com.lorrenia.quasato.online.effects.SongDownloader
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAddSongRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatDelSongRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongUpdateOp
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates

/**
 * Acts as the listener for its own dialog, check box and buttons, as the song list callback, as
 * the player's callback and as the download callback. It keeps the singing state that the inner
 * SingControllerDialog reads when it redraws.
 */
class MultiVoiceSingController(
    private val context: Context,
    private val poster: RoomManager,
    private val player: PartyMultiChatStreamController,
    private val granted: UserInfoAdvanceFragment.UserCardCallback
) : DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    SongListAdapter.Callback, ChatController.ChatEndListener, SongDownloader.DownloadCallback {
    companion object {
        /**
         * Only decides whether failed seat requests are written to Logger; while it is false those
         * errors are dropped silently.
         */
        private val DEBUG = false

        fun isDebug() = DEBUG
    }

    /**
     * 弹框状态
     */

    private var dialog: SingControllerDialog? = null

    /**
     * Caches finished downloads keyed by song id string; playSong reads from it and addMedia
     * checks it to skip a download. In this class entries are only ever added.
     */
    private val userSongs = mutableMapOf<String, GetUserSongResponse>()

    /**
     * Holds the RxBus media subscription for the time the dialog is visible; onDismiss clears it.
     */
    private val showDisposables = CompositeDisposable()
    /**
     * Holds seat-song requests and is cleared in release; clear() leaves the composite usable, so
     * a later showDialog can add to it again.
     */
    private val songDisposables = CompositeDisposable()

    // **********************************************************************************************
    // [Variable] Song
    //
    private var songLoader: SongDownloader? = null
    /**
     * Download progress of the pending item, shown only on the list row whose singId is -1. It
     * starts at -1, is set to 0 when a download begins and to 100 on success.
     */
    private var loadingState: Int = -1
    /**
     * The song chosen locally that is not yet on the server list, given the placeholder singId -1;
     * at most one exists, and a new addMedia replaces it.
     */
    private var pendingItem: SeatSongItem? = null
    /**
     * The current user's song being played by player; onFinished and stopIfPlaying use it to stop
     * it and then reset it to null.
     */
    private var playingItem: SeatSongItem? = null

    /**
     * -100 means the user holds no seat. Any assignment, even of the same value, redraws the
     * button area, but the summary text changes only on the next updateSummary.
     */
    var currentSeatId: Int by Delegates.observable(-100) { _, _, _ ->
        dialog?.updateContentState()
    }

    // **********************************************************************************************
    // [Function] Song
    //

    private fun buildSongList(): List<Any> {
        // Reads the server list on each call, so the result always reflects the latest room data.
        var list: List<Any> = poster.getRoomData().seatSongInfo?.seatSongItems ?: emptyList()
        // the pending item goes after the songs already on the list
        pendingItem?.let {
            // The existing songs are inserted at index 0 ahead of the pending item, so server list
            // [A, B] with pending P gives [A, B, P].
            list = mutableListOf<Any>(it).apply {
                addAll(0, list)
            }
        }
        return list
    }

    /**
     * Dismissing first runs onDismiss, which drops the media subscription; the song requests are
     * dropped after that.
     */
    fun release() {
        dialog?.dismiss()
        songDisposables.clear()
    }

    // **********************************************************************************************
    // [Callback] Song
    //

    override fun onProgress(progress: Int) {
        // Stores the progress so that setSongs can pass it to the pending row, then rebuilds the
        // list and the button state.
        loadingState = progress
        dialog?.setSongs(buildSongList())
        dialog?.updateContentState()
    }

    override fun onSuccess(userSongResponse: GetUserSongResponse) {
        // Caching the response lets playSong find the instrumental and lyrics later, and lets a
        // repeat pick of the same song skip the download.
        userSongs[userSongResponse.songId] = userSongResponse
        songLoader = null
        loadingState = 100
        // Submits the pending item; pendingItem can be null when this runs. Success only drops the
        // placeholder and leaves the redraw to later list updates, while failure drops it and
        // redraws at once.
        songDisposables.add(poster.addSeatSong(pendingItem)
            .compose(RxCache.passThroughTransformer<SeatAddSongRes>())
            .subscribe({
                pendingItem = null
            }, {
                pendingItem = null
                dialog?.setSongs(buildSongList())
                if (isDebug()) {
                    Logger.logError("MultiVoiceSingController", it)
                }
            }))
        // The list refresh is posted to the main thread, so it runs later than this callback; at
        // that point pendingItem is still shown with loadingState 100 unless the request has
        // already finished.
        AndroidSchedulers.mainThread().scheduleDirect {
            dialog?.setSongs(buildSongList())
        }
    }

    /**
     * Any download failure drops the pending song, and the dialog shows only the server list
     * again. code and msg are not used.
     */
    override fun onError(code: Int, msg: String) {
        songLoader = null
        pendingItem = null
        dialog?.setSongs(buildSongList())
        dialog?.updateContentState()
    }

    // **********************************************************************************************
    // [Callback] Chat
    //

    override fun onFinished() {
        // Sends a STOP update for the song that just ended, ignoring both result and error, then
        // posts the same 723014 event that stopIfPlaying sends.
        playingItem?.let { playing ->
            songDisposables.add(poster.updateSeatSong(playing.seatId, playing.singId, SeatSongUpdateOp.STOP)
                .subscribe({ }, { }))
        }
        poster.onEvent(723014, null)
        playingItem = null
    }


    // **********************************************************************************************
    // [Callback] Player
    //
    override fun onLog(log: String) {
    }

    // **********************************************************************************************
    // [Callback] Check
    //

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.chk_automate -> {
                // Refresh and setAutoPlay also move this check box, so it is compared with the
                // stored value to tell a user tap from a programmatic set. When seatSongInfo is
                // null, every change is sent.
                val orgAuto = poster.getRoomData().seatSongInfo?.isAutoPlay()
                if (orgAuto == null || isChecked != orgAuto) {
                    // 自动播放设置和内部设置不匹配，说明是用户操作
                    poster.autoPlaySeat(isChecked)
                        .subscribe({
                            poster.getRoomData().seatSongInfo?.apply {
                                // On success the local room data is updated to match, so the next
                                // refresh keeps the box in its new state.
                                playWay = if (isChecked) {
                                    1
                                } else {
                                    0
                                }

                            }
                        }, {
                            // On failure the box is reset to the stored value. This fires this
                            // listener again, but the values now match, so no second request is
                            // sent.
                            dialog?.setAutoPlay(poster.getRoomData().seatSongInfo?.isAutoPlay() ?: false)
                            if (isDebug()) {
                                Logger.logError("MultiVoiceSingController", it)
                            }
                        })
                }
            }
        }
    }

    // **********************************************************************************************
    // [Click Listener]
    //

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_jukebox -> {
                // 打开点歌页
                ActivityJumpUtil.startJukebox(context, granted.getRoomId())
            }
        }
    }

    // **********************************************************************************************
    // [Callback] Song
    //

    override fun onSongSelected(singId: Int) {
        // The list searched includes the pending placeholder; an item whose status is 2 triggers
        // the confirmation described below.
        val playingSong = buildSongList().filterIsInstance<SeatSongItem>().firstOrNull { it.status == 2 }
        if (playingSong != null) {
            // 有其他歌曲正在演唱中，但是却要演唱挑选歌曲，这时需要给予提醒
            DialogUtils.showConfirmDialog(context,
                null,
                ResourceUtils.getString(R.string.party_multi_voice_sing_controller_sel_confirm_message),
                ResourceUtils.getString(R.string.txt_confirm),
                { _, _ ->
                    songDisposables.add(poster.playSeatSong(singId)
                        .subscribe({ }, { }))
                },
                ResourceUtils.getString(R.string.cancle),
                { _, _ ->

                }, null)?.show()
        } else {
            // With no conflicting song the play request is sent at once. Its result and error are
            // ignored, so the visible change depends on later list updates.
            songDisposables.add(poster.playSeatSong(singId)
                .subscribe({ }, { }))
        }
    }

    /**
     * Deletion always asks first; cancel does nothing. On confirm the toast appears only when the
     * request emits, and errors are ignored.
     */
    override fun onSongDelete(singId: Int) {
        DialogUtils.showConfirmDialog(context,
            null,
            ResourceUtils.getString(R.string.party_multi_voice_sing_controller_del_confirm_message),
            ResourceUtils.getString(R.string.txt_confirm),
            { _, _ ->
                songDisposables.add(poster.deleteSeatSong(singId)
                    .compose(RxCache.passThroughTransformer<SeatDelSongRes>())
                    .doOnNext {
                        showToastResId(R.string.party_multi_voice_sing_controller_del_success_toast)
                    }
                    .subscribe({ }, { }))
            },
            ResourceUtils.getString(R.string.cancle),
            { _, _ ->

            }, null)?.show()
    }

    // **********************************************************************************************
    // [Lifecycle] Dialog
    //

    override fun onShow(dialog: DialogInterface) {
        // 添加媒体资源的处理
        showDisposables.add(RxBus.getInstance().toObservable(MediaLogRecord::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { record ->
                addMedia(record.mediaBean)
            })
    }

    /**
     * After dismissal, media records are no longer turned into pending songs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        showDisposables.clear()
    }

    // **********************************************************************************************
    // [Function]
    //

    fun showDialog() {
        // Each call creates a new dialog and replaces the reference, and registers this controller
        // for show and dismiss so the media subscription follows visibility.
        val sdialog = SingControllerDialog(context).apply {
            setOnShowListener(this@MultiVoiceSingController)
            setOnDismissListener(this@MultiVoiceSingController)
        }
        dialog = sdialog
        sdialog.show()
        // Asks poster for the seat song list. This subscription ignores the result; the dialog
        // reads the list from poster.getRoomData() when it redraws.
        songDisposables.add(poster.getSeatSongList()
            .subscribe({ }, { }))
    }

    fun refreshDialog() {
        dialog?.refresh()
    }

    fun playSong(singId: Int) {
        // Only an item owned by the current user with this singId can be played; otherwise the
        // call does nothing.
        val songItem = poster.getRoomData().seatSongInfo?.seatSongItems
            ?.filter { UserManager.isCurrentUser(it.userId.toString()) }
            ?.firstOrNull { it.singId == singId } ?: return
        // playingItem is set before the cache lookup. A song with no cached download returns here
        // without calling player.
        playingItem = songItem
        val songBean = userSongs[songItem.songId.toString()] ?: return
        player.apply {
            setCallback(this@MultiVoiceSingController)
            var path = songBean.getInstrumentalPath(context)
            // For files recognised by DataFiles, every ".data" in the path is removed, so "x.data"
            // becomes "x".
            if (DataFiles.isDataFile(path)) {
                path = path.replace(".data", "")
            }
            playMode = PartyMultiChatStreamController.PlayMode.SING
            playMusic(path)
        }
        // Sends event 723013 with the song's lyric info after the player has been started.
        poster.onEvent(723013, songBean.getLyricInfo(context))
    }

    fun stopIfPlaying(singId: Int) {
        // Only the song this controller started is stopped, so requests for other singIds are
        // ignored.
        if (playingItem?.singId == singId) {
            player.stop()
            poster.onEvent(723014, null)
            playingItem = null
        }
    }

    private fun addMedia(media: SMMediaBean) {
        // singId -1 marks this item as the local placeholder that setSongs pairs with
        // loadingState. An id that is null or not numeric becomes 0.
        val song = SeatSongItem().apply {
            this.singId = -1
            this.seatId = currentSeatId
            this.userId = UserManager.getUserId()?.toLongOrNull() ?: 0L
            this.userName = UserManager.getUserName()
            this.songId = media.songId?.toLongOrNull() ?: 0L
            this.songName = media.songName
            this.songDuration = media.durationTime.toInt()
        }
        pendingItem = song

        // A song already downloaded goes straight to onSuccess and is submitted immediately, with
        // no progress shown.
        userSongs[media.songId]?.let {
            // 已下载，直接点歌
            onSuccess(it)
        } ?: kotlin.run {
            // 无下载，开始下载歌曲
            songLoader = SongDownloader()
            // Progress, success and error reach this controller through the DownloadCallback
            // methods.
            songLoader?.setCallback(this@MultiVoiceSingController)
            songLoader?.download(media.song)
            loadingState = 0
            // Redraws so the placeholder row appears with progress 0 and the button area reflects
            // the active download.
            dialog?.setSongs(buildSongList())
            dialog?.updateContentState()
        }
    }

    // **********************************************************************************************
    // [Inner Class] Dialog
    //

    inner class SingControllerDialog(context: Context) : BottomSheetDialog(context) {
        /**
         * These views are looked up through bindView; they are used only after setContentView in
         * init.
         */
        private val lytDialog by bindView<ViewGroup>(R.id.lyt_dialog)
        private val txtTitle by bindView<TextView>(R.id.txt_title)
        private val txtSummary by bindView<TextView>(R.id.txt_summary)
        private val lytAutomate by bindView<ViewGroup>(R.id.lyt_automate)
        private val chkAutomate by bindView<CheckBox>(R.id.chk_automate)
        private val lytContent by bindView<ViewAnimator>(R.id.lyt_content)
        private val txtEmpty by bindView<TextView>(R.id.txt_empty)
        private val rccRecycler by bindView<RecyclerView>(R.id.rcc_recycler)
        private val lytButtons by bindView<ViewAnimator>(R.id.lyt_buttons)
        private val btnJukebox by bindView<Button>(R.id.btn_jukebox)
        private val btnClose by bindView<Button>(R.id.btn_close)

        /**
         * Declared before init, so it already exists when setContentView triggers
         * onContentChanged.
         */
        private val adapter = c_2()

        init {
            // Setting the content view makes the dialog call onContentChanged, which binds the
            // listeners and runs the first refresh during construction.
            setContentView(R.layout.dialog_multi_voice_sing_controller)
            adapter.a(SongListAdapter(granted, this@MultiVoiceSingController))
        }

        override fun onContentChanged() {
            super.onContentChanged()
            // 只有超管和管理员才能设置自动播放
            if (granted.isHost() || granted.isOwner() || granted.isAdmin()) {
                lytAutomate.visibility = View.VISIBLE
            } else {
                lytAutomate.visibility = View.GONE
            }
            chkAutomate.setOnCheckedChangeListener(this@MultiVoiceSingController)
            // 设置弹框布局
            rccRecycler.adapter = adapter
            rccRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Nested scrolling is turned back on once the list settles or stops.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.isNestedScrollingEnabled = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // While the list moves with a nonzero dy, nested scrolling is off, so the
                    // enclosing bottom sheet does not receive those scroll events.
                    if (recyclerView.isNestedScrollingEnabled && dy != 0) {
                        recyclerView.isNestedScrollingEnabled = false
                    }
                }
            })
            // Read only when the content changes, so the jukebox button does not appear or
            // disappear later as a download starts or ends.
            btnJukebox.visibility = if (songLoader == null) View.VISIBLE else View.GONE
            btnJukebox.setOnClickListener(this@MultiVoiceSingController)
            btnClose.setOnClickListener { dismiss() }
            updateSummary()
            refresh()
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            window?.run {
                // With no dim and transparent backgrounds, the room stays visible behind the sheet
                // and only the layout's own drawing shows.
                setDimAmount(0.0f)
                setBackgroundDrawableResource(android.R.color.transparent)
                (lytDialog.parent as? ViewGroup)?.setBackgroundResource(android.R.color.transparent)
            }
        }

        fun updateSummary() {
            // Uses the same -100 no-seat value as updateContentState.
            if (currentSeatId == -100) {
                txtSummary.setText(R.string.party_multi_voice_sing_controller_summary_noseat)
            } else {
                txtSummary.setText(R.string.party_multi_voice_sing_controller_summary_onseat)
            }
            if (granted.isHost() || granted.isOwner() || granted.isAdmin()) {
                txtEmpty.setText(R.string.party_multi_voice_sing_controller_empty_manage)
            } else {
                txtEmpty.setText(R.string.party_multi_voice_sing_controller_empty_normal)
            }
        }

        fun updateContentState() {
            // Only the current user's songs already on the server list are counted; the pending
            // placeholder is not.
            val count = poster.getRoomData().seatSongInfo?.seatSongItems
                ?.filter { UserManager.isCurrentUser(it.userId.toString()) }
                ?.size ?: 0
            // For example, with a seat and one song the count is 1, so child 0 is shown, or the
            // whole bar is hidden while a download runs. With no seat, or with 2 songs, child 1 is
            // shown.
            val shouldShowButton = currentSeatId != -100 && count < 2
            if (shouldShowButton) {
                if (songLoader == null) {
                    lytButtons.visibility = View.VISIBLE
                    if (lytButtons.displayedChild != 0) {
                        lytButtons.displayedChild = 0
                    }
                } else {
                    lytButtons.visibility = View.GONE
                }
            } else {
                lytButtons.visibility = View.VISIBLE
                if (lytButtons.displayedChild != 1) {
                    lytButtons.displayedChild = 1
                }
            }
        }

        fun setAutoPlay(isAutoPlay: Boolean) {
            chkAutomate.isChecked = isAutoPlay
        }

        fun setSongs(songs: List<Any>) {
            // For an empty list only the empty view is shown, and the adapter keeps its previous
            // items.
            if (songs.isEmpty()) {
                if (lytContent.displayedChild != 0) {
                    lytContent.displayedChild = 0
                }
            } else {
                if (lytContent.displayedChild != 1) {
                    lytContent.displayedChild = 1
                }
                adapter.b(songs.mapNotNull {
                    if (it is SeatSongItem) {
                        // Only the placeholder (singId -1) carries the download progress; server
                        // items get -1, and entries that are not SeatSongItem are dropped.
                        SongListAdapter.Item(it, if (it.singId == -1) {
                            loadingState
                        } else {
                            -1
                        })
                    } else {
                        null
                    }
                })
            }
        }

        fun refresh() {
            // Redraws the buttons, then the auto-play box (through the comparison in
            // onCheckedChanged), then the list from current room data and pending state.
            updateContentState()
            val isAutoPlay = poster.getRoomData().seatSongInfo?.isAutoPlay() ?: false
            setAutoPlay(isAutoPlay)
            setSongs(buildSongList())
        }
    }
}
