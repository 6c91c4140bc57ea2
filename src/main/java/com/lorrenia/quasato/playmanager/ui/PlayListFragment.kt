/*
 * Shows the player's current play queue from PlayDataManager as a scrolling list and lets the user
 * play, sing along to, remove or share each entry. Each time the fragment starts, and whenever a
 * PlayFlag event reports playback, reloadItems rebuilds one PlayListItemViewModel per queued media
 * and updateEmptyState switches the container between the list and an empty view. Other RxBus
 * player events only redraw the existing rows on the main thread. Row taps go to playItem, and the
 * action button opens PlayItemMoreDialog, whose callbacks route to the other actions. On resume
 * the list is scrolled so the playing entry sits near the middle, and onPause cancels that pending
 * scroll.
 */
package com.lorrenia.quasato.playmanager.ui

import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.canPlayCurrentList
import com.lorrenia.quasato.player.event.MediaUpdateEvent
import com.lorrenia.quasato.player.event.PlayFlag
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.PlaybackResult
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.playmanager.ui.adapter.PlayListAdapter
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * The host activity is reached only through callback, which is set only while it is attached and
 * is a BaseActivity.
 */
class PlayListFragment : BaseFragment2() {
    private val container: ContentContainer by bindView(R.id.content_container)
    private val rvList: RecyclerView by bindView(R.id.rv_list)
    private var callback: BaseActivity? = null
    /**
     * Holds only PlayListItemViewModel instances, since removeItem casts every element to that
     * type.
     */
    private val items: ArrayList<Any> = ArrayList()
    private lateinit var rvAdapter: com.quavarex.lego.LegoAdapter
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and it
     * is used only for the delayed scroll in scrollToCurrent.
     */
    private val handler: Handler = Handler()
    /**
     * Set once in initAdapter in pixels and read by scrollToCurrent to turn a queue index into a
     * scroll distance.
     */
    private var itemHeight: Int = 0
    private var centerOffset: Int = 0


    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built here, before onViewCreated attaches it in setupRecyclerView,
        // because reading the lateinit rvAdapter earlier would throw.
        initAdapter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            callback = context
        }
    }

    override fun onResume() {
        super.onResume()
        // onStart has already run reloadItems at this point, so the bounds check in
        // scrollToCurrent uses the fresh list.
        scrollToCurrent()
    }

    override fun onPause() {
        super.onPause()
        // Drops any pending centering scroll so it cannot run after the fragment leaves the
        // foreground.
        handler.removeCallbacksAndMessages(null)
    }

    private fun scrollToCurrent() {
        if (canPlayCurrentList()) {
            // A play index of -1 means nothing is selected, and an index at or past items.size
            // would scroll past the end.
            if (PlayDataManager.getPlayIndex() > -1 && PlayDataManager.getPlayIndex() < items.size) {
                if (rvList.layoutManager != null) {
                    (rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }

                // Brings the playing item towards the middle of the visible list.
                handler.postDelayed({
                    // scrollBy is relative, so the list is first reset to the top and the move
                    // runs 12 ms later. With itemHeight 228 px, play index 5 and centerOffset
                    // 1000, the offset is 1140 - 1000 = 140 px down. For early indexes the offset
                    // is negative and the list stays at the top.
                    val offset: Int = itemHeight * PlayDataManager.getPlayIndex() - centerOffset
                    rvList.scrollBy(0, offset)
                }, 12)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Releases the activity reference so the fragment does not keep it after detaching.
        callback = null
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, parent: ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_play_manager_list, parent, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        subscribeEvents()
    }

    override fun onStart() {
        super.onStart()
        // Rebuilds the list from the play queue every time the fragment becomes visible, so
        // changes made elsewhere show up.
        reloadItems()
    }

    private fun initAdapter() {
        rvAdapter = com.quavarex.lego.LegoAdapter().apply {
            a(true)
            c(true)
            b(false)
        }
        rvAdapter.a(
            PlayListAdapter(object : PlayListAdapter.ItemActionListener {
                override fun onItemClick(item: PlayListItemViewModel, position: Int) {
                    playItem(item, position)
                }

                override fun onActionClick(item: PlayListItemViewModel, position: Int) {
                    showMoreMenu(item, position)
                }
            })
        )
        // Usable height is the screen height minus 220 dp and the status bar, and half of it
        // becomes centerOffset, the point the playing row is scrolled towards. Each row is taken
        // to be 76 dp tall.
        val screenHeight: Int = ScreenUtils.getScreenHeight() - ResourceUtils.dpToPx(220) - ScreenUtils.getStatusBarHeight()
        itemHeight = ResourceUtils.dpToPx(76)
        centerOffset = screenHeight / 2
    }

    private fun setupRecyclerView() {
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = rvAdapter
        // This click comes from the empty-state view and opens the player detail route with no
        // argument, logging it as default_explore.
        container.setWarningClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View) {
                activity?.let {
                    UrlRouter.openUrlForResult(it, DeepLinks.BUILDER.getPlayerDetailUrl(null))
                    EventLogger.getInstance().log("player_list", "default_explore", null, null)
                }
            }
        })

        container.setWarningMessage(ResourceUtils.getString(R.string.player_list_empty_message))
        container.setWarningButtonText(ResourceUtils.getString(R.string.player_list_empty_button))

    }

    /**
     * Every subscription switches to the main thread because its handler touches the adapter or
     * the container views.
     */
    private fun subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservable(PlayPair::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<PlayPair> { notifyDataChanged() }))

        addDisposable(RxBus.getInstance().toObservable(RecordingRef::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<RecordingRef> { notifyDataChanged() }))

        addDisposable(RxBus.getInstance().toObservable(MediaUpdateEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<MediaUpdateEvent> { notifyDataChanged() }))

        addDisposable(RxBus.getInstance().toObservable(PlaybackResult::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<PlaybackResult> { notifyDataChanged() }))

        // Only events that report active playback rebuild the items. The four event types above
        // just redraw the rows already held.
        addDisposable(RxBus.getInstance().toObservable(PlayFlag::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<PlayFlag> {
                if (it.isPlaying()) {
                    reloadItems()
                }
            }))
    }

    private fun reloadItems() {
        items.clear()
        // The index stored in each view model is its position in the queue. It is later logged and
        // used as a row position.
        PlayDataManager.getMediaList().forEachIndexed { index, mediaSrcEntity ->
            items.add(PlayListItemViewModel(mediaSrcEntity.getMediaKey(), mediaSrcEntity, index))
        }
        updateEmptyState()
    }

    private fun updateEmptyState() {
        // A non-empty list shows the content view with the items. An empty one shows the empty
        // view and logs an empty event on every call.
        if (!items.isEmpty()) {
            container.showContent()
            rvAdapter.b(items)
        } else {
            container.showEmpty()
            EventLogger.getInstance().logEmpty("player_list", "default", null, null)
        }
    }

    private fun notifyDataChanged() {
        rvAdapter.notifyDataSetChanged()
    }

    /**
     * The tapped entry is compared by identity with the current media. If it is current and
     * playing, the online recording is resumed, and on KitKat the activity is also finished. If it
     * is current but not playing, switchTrack is called. Any other entry is played by its
     * position. With no current media at all, a new playlist is started from the whole queue at
     * position i.
     */
    private fun playItem(model: PlayListItemViewModel, i: Int) {
        if (PlayDataManager.getCurrentMedia() != null) {
            if (model.mediaSrcEntity === PlayDataManager.getCurrentMedia()) {
                if (PlayerController.get().isPlaying) {
                    PlayerFacade.resumeOnlineRecording(context, "player_list")
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        activity?.finish()
                    }
                } else {
                    PlayerController.get().switchTrack()
                }
            } else {
                PlayerController.get().playAt(i)
            }
        } else {
            val config = PlayerConfig.createFromLogRecord(LogRecordBean("player_list", "", i))
            PlayDataManager.takeTrendLog()?.let {
                config.setTrendLog(it)
            }
            PlayerFacade.playPlayerList(PlayDataManager.getMediaList(), i, config, null)
        }
        // The view is logged whichever branch ran.
        logRecordingView(model)
    }


    /**
     * position is captured so onPlay can start the queue at the row that opened the dialog.
     */
    private fun showMoreMenu(model: PlayListItemViewModel, position: Int) {
        val dialog = PlayItemMoreDialog.newInstance(model, object : PlayItemMoreDialog.ActionListener {
            override fun onSing(item: PlayListItemViewModel) {
                openRecording(item)
                logItemAction(item, "sing")
            }

            override fun onPlay(item: PlayListItemViewModel) {
                startPlayback(item, position)
            }

            override fun onRemove(item: PlayListItemViewModel) {
                removeItem(item)
                logItemAction(item, "remove")
            }

            override fun onShare(item: PlayListItemViewModel) {
                // Sharing runs only after the login check emits true. The share_button event below
                // is logged at once, whatever the login result.
                LoginStatusHelper(activity).requireLogin(false, UserLoginConfig.defaultTip).subscribe(Consumer<Boolean> {
                    if (it)
                        sharePlayItem(item)
                })
                logItemAction(item, "share_button")
            }
        })
        dialog.showAllowingStateLoss(childFragmentManager, PlayItemMoreDialog::class.java.simpleName)
    }

    private fun openRecording(model: PlayListItemViewModel?) {
        // The host activity is cast to LogSource without a check, so it must implement LogSource
        // when it is attached. When detached, null is passed.
        if (model == null || model.mediaSrcEntity == null || model.mediaSrcEntity.getRecordings() == null) return
        CollabJoiner.joinCollab(activity, model.mediaSrcEntity.getRecordings(), -1, callback as LogSource?)
    }

    /**
     * Unlike playItem, this starts a new non-looping, auto-playing playlist at the chosen position
     * unless the entry is already the current media, and in both cases it resumes the online
     * recording afterwards.
     */
    private fun startPlayback(model: PlayListItemViewModel?, i: Int) {
        if (model == null || model.mediaSrcEntity == null || model.mediaSrcEntity.getRecordings() == null) return
        if (model.mediaSrcEntity === PlayDataManager.getCurrentMedia()) {
            PlayerFacade.resumeOnlineRecording(context, "player_list")
        } else {
            val config = PlayerConfig.createFromLogRecord(LogRecordBean("player_list", "player_list", i))
            config.setAutoPlay(true)
            config.setLooping(false)
            PlayDataManager.takeTrendLog()?.let {
                config.setTrendLog(it)
            }
            PlayerFacade.playPlayerList(PlayDataManager.getMediaList(), i, config, "player_list")
            PlayerFacade.resumeOnlineRecording(context, "player_list")
        }
    }

    /**
     * When the removed entry is the current media, a one-item queue switches to sequence mode and
     * stops the player service. A longer queue moves to the previous track first. A non-current
     * entry stops the service only when the queue holds one item. Local items are then pruned by
     * equality, and removing the last entry shows the empty view.
     */
    private fun removeItem(model: PlayListItemViewModel?) {
        model?.mediaSrcEntity?.let { mediaSrc ->
            if (mediaSrc === PlayDataManager.getCurrentMedia()) {
                if (PlayDataManager.getMediaCount() == 1) {
                    PlayDataManager.setRepeatMode(PlayDataManager.PlayMode.SEQUENCE)
                    PlayerController.get().stopService()
                } else {
                    PlayerController.get().playPrevious(PlayerController.PlaybackStopReason.SWITCH)
                }
            } else {
                if (PlayDataManager.getMediaCount() == 1) {
                    PlayDataManager.setRepeatMode(PlayDataManager.PlayMode.SEQUENCE)
                    PlayerController.get().stopService()
                }
            }
            PlayDataManager.removeMedia(mediaSrc)
            items.removeAll { (it as PlayListItemViewModel).mediaSrcEntity == mediaSrc }
        }
        updateEmptyState()
    }

    private fun sharePlayItem(model: PlayListItemViewModel?) {
        // Without a network, a toast is shown and nothing is shared.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            CommonUtils.showToast(R.string.network_error_tips)
            return
        }
        model?.let { model ->
            model.mediaSrcEntity.let { item ->
                val params = ShareHelper2.buildPlayerShareParams(model.mediaSrcEntity)
                // The owner flag compares the entry's user id with the current user. The private
                // flag is true only when is_public is explicitly false, so a missing recording
                // counts as public.
                ShareHelper4.showRecordingShare(childFragmentManager,
                    item.recordings?.user,
                    item.userId == UserManager.getCurrentUserId(),
                    item.recordings?.recording?.is_public == false,
                    "player_list",
                    true,
                    0,
                    params,
                    item.recordings?.recording, PlayDataManager.takeTrendLog())
            }
        }

    }

    private fun logRecordingView(model: PlayListItemViewModel) {
        // Every event sends the user id, sm_id (null when there is no recording), media type and
        // queue index.
        val args: MutableMap<String, Any?> = ArrayMap<String, Any?>()
        args["user_id"] = model.mediaSrcEntity.userId
        args["sm_id"] =
            model.mediaSrcEntity.recordings?.recording?.smId
        args["media_type"] = model.mediaSrcEntity.mediaType
        args["index"] = model.index
        EventLogger.getInstance()
            .log("player_list", "recording", null, args)
    }

    /**
     * The action string becomes the event name, and a null model logs nothing.
     */
    private fun logItemAction(model: PlayListItemViewModel?, action: String) {
        model?.let {
            val args: MutableMap<String, Any?> = ArrayMap<String, Any?>()
            args["user_id"] = model.mediaSrcEntity.userId
            args["sm_id"] =
                model.mediaSrcEntity.recordings?.recording?.smId
            args["media_type"] = model.mediaSrcEntity.mediaType
            args["index"] = model.index
            EventLogger.getInstance()
                .log("player_list", action, null, args)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
