/*
 * A screen that lists locally stored songs, with a search box, a player bar and a volume panel
 * that pops up. User actions such as search, play, seek, play mode, volume and delete go to
 * LocalMusicPresenter. The presenter sends the list, empty states, progress and play state back
 * through the LocalMusicView callbacks. Loading songs and adding songs both ask for storage
 * permission first. Songs picked in MusicSearchActivity come back through MusicSelectCache when
 * that activity returns. The isSeeking flag stops presenter progress from moving the song bar
 * while the user drags it.
 */
package com.lorrenia.voicex.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.dialog.ActionSheetDialog
import com.lorrenia.common.view.dialog.ActionSheetItem
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.data.PartyPrefs
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.quasato.general.view.STSeekBar
import com.lorrenia.quasato.user.ViewMarginUtils
import com.lorrenia.voicex.MusicSearchActivity
import com.lorrenia.voicex.cache.MusicSelectCache
import com.lorrenia.voicex.callback.LocalMusicPresenter
import com.lorrenia.voicex.callback.LocalMusicView
import com.lorrenia.voicex.presenter.LocalMusicPresenterImpl
import com.lorrenia.voicex.rank.LocalMusicAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.textColor
import java.util.concurrent.TimeUnit

class MusicListFragment : MvpPageFragment<LocalMusicPresenter, LocalMusicView>(),
    LocalMusicAdapter.LocalMusicListener,
    LocalMusicView {

    private val ivBack: ImageView by bindView(R.id.back_iv)
    private val tvTitle: TextView by bindView(R.id.title_tv)
    private val ivSearch: ImageView by bindView(R.id.search_iv)
    private val tvRight: TextView by bindView(R.id.right_tv)
    private val list: RecyclerView by bindView(R.id.type_recycler_view)
    private val editText: EditText by bindView(R.id.edt_search)
    private val ivClear: ImageView by bindView<ImageView>(R.id.imb_clear)
    private val lySearch: View by bindView<View>(R.id.search_lay)
    private val tvSongName: TextView by bindView<TextView>(R.id.local_music_play_name)
    private val svSongSeekBar: STSeekBar by bindView<STSeekBar>(R.id.seek_bar)
    private val tvCrtTime: TextView by bindView<TextView>(R.id.local_music_play_crt_time)
    private val tvTotalTime: TextView by bindView<TextView>(R.id.local_music_play_total_time)
    private val ivMusicPlayMode: ImageView by bindView<ImageView>(R.id.local_music_play_mode)
    private val ivMusicPlayVoice: ImageView by bindView<ImageView>(R.id.local_music_play_voice)
    private val ivMusicPlayControl: ImageView by bindView<ImageView>(R.id.local_music_play_control)
    private val svVolumeSeekBar: STSeekBar by bindView<STSeekBar>(R.id.local_volume_seek_bar)
    private val tvVolumeText: TextView by bindView(R.id.local_music_play_volume_rate)
    private val layVolume: View by bindView(R.id.local_music_play_volume)
    private val contentContainer: ContentContainer by bindView(R.id.content_container)

    /**
     * True from the moment a drag starts on the song bar until it is released;
     * onLocalMusicProgress reads it to decide whether to move the bar.
     */
    private var isSeeking = false
    /**
     * Holds the open song menu so that showDeleteMenu can dismiss it before opening another.
     */
    private var menuDialog: ActionSheetDialog? = null
    /**
     * Both toggleVolumeBar and the volume bar listener post and cancel this same instance on
     * uiHandler, so removeCallbacks always finds the pending hide.
     */
    private val hideVolumeRunnable = Runnable {
        layVolume.visibility = View.GONE
    }

    override fun createPresenter(): LocalMusicPresenter {
        return LocalMusicPresenterImpl()
    }

    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * The toast shows first, and the activity finishes 800 ms later on the main thread, which
     * leaves the message time to appear before the screen closes.
     */
    private fun showTimeoutAndFinish() {
        ToastUtils.show(R.string.net_work_timeout)
        AndroidSchedulers.mainThread().scheduleDirect({
            activity?.finish()
        }, 800L, TimeUnit.MILLISECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_local_music_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivSearch.visibility = View.GONE
        tvRight.visibility = View.VISIBLE
        tvRight.text = ResourceUtils.getString(R.string.voicex_add_music)
        tvRight.textColor = ResourceUtils.getColor(R.color.c_7535F5)
        tvRight.typeface = Typeface.DEFAULT
        tvTitle.text = ResourceUtils.getString(R.string.voicex_my_music)

        ivBack.setOnClickListener {
            // The liveness check comes before the non-null assertion on context, so a click that
            // arrives after the fragment is detached does nothing.
            if (ActivityHelper.isContextAlive(context)) {
                ActivityUtils.findActivity(context!!)?.finish()
            }
        }
        tvRight.setOnClickListener {
            openMusicSearch()
        }

        ivClear.setOnClickListener {
            editText.setText("")
        }

        adapter.a(LocalMusicAdapter(this))
        list.addItemDecoration(BottomSpaceDecoration())
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        editText.addTextChangedListener(object : TextWatcher {
            private var previousLength = 0
            override fun afterTextChanged(s: Editable?) {
                // The full list is restored only when the text changes from non-empty to empty.
                // For example, deleting the last letter of "a" gives previousLength 1 and a new
                // length of 0, which triggers searchLocalMusic(""). Typing the first letter into
                // an empty box gives previousLength 0, so no call is made.
                if (previousLength != 0 && s?.length ?: 0 == 0) {
                    presenter.searchLocalMusic("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousLength = s?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is shown only while the box holds at least one character.
                ivClear.visibility = if (s?.length ?: 0 <= 0) View.GONE else View.VISIBLE
            }
        })
        // A search runs only on the keyboard's search action, not on each keystroke. Returning
        // true consumes the action after the keyboard is hidden.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                presenter.searchLocalMusic(editText.text.toString())
                KeyboardUtils.hideKeyboardFromWindow(editText.windowToken)
                true
            } else false
        }
        ivMusicPlayMode.setOnClickListener {
            // switchPlayMode returns the icon resource for the new mode, and that resource is
            // applied straight to the button.
            ivMusicPlayMode.setImageResource(presenter.switchPlayMode())
        }
        ivMusicPlayVoice.setOnClickListener {
            toggleVolumeBar()
        }
        ivMusicPlayControl.setOnClickListener {
            // togglePlay likewise returns the icon for the resulting play or pause state.
            ivMusicPlayControl.setImageResource(presenter.togglePlay())
        }
        svSongSeekBar.setClickableProgress(true)
        ViewMarginUtils.setMargin(svSongSeekBar, 10, 10, 0, 0)
        svSongSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress is shown in the same unit the presenter reports for current and total, so
            // the time label follows the thumb while it is dragged.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvCrtTime.text = TimeFormatter.formatDuration(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
            }

            // A seek is sent only on release, once, rather than for every step of the drag;
            // isSeeking is cleared afterwards so presenter updates take over again.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.progress?.let {
                    presenter.seekTo(it)
                    tvCrtTime.text = TimeFormatter.formatDuration(it.toLong())
                    isSeeking = false
                }
            }
        })

        ViewMarginUtils.setMargin(svVolumeSeekBar, 10, 10, 0, 0)
        svVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Volume is applied on every change, dragging included, and the label shows it as
                // a percentage of the 0–100 range.
                presenter.setVolume(progress)
                tvVolumeText.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Cancelling the pending hide keeps the panel open while the user is touching the
                // volume bar.
                uiHandler.removeCallbacks(hideVolumeRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // On release, the three-second hide countdown starts again.
                uiHandler.postDelayed(hideVolumeRunnable, 3000)
            }

        })
        svVolumeSeekBar.setClickableProgress(true)
        // The saved room background volume is restored into both the bar and the presenter, so
        // playback matches the bar before the user touches it.
        val progress = PartyPrefs.roomBackgroundVolume
        svVolumeSeekBar.progress = progress
        presenter.setVolume(progress)
        svVolumeSeekBar.max = 100
        // The listeners and adapter are all set up first, so results from the presenter find a
        // ready view.
        checkStoragePermissionAndLoad()
    }

    /**
     * 检查存储权限&加载本地音乐
     */
    private fun checkStoragePermissionAndLoad() {
        // The activity must be alive before RxPermissions is built on it. If it is not, nothing
        // loads and no empty state is shown.
        val host = activity
        if (!ActivityHelper.isActivityAlive(host)) return
        RxPermissions(host!!)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe {
                if (it) {
                    presenter.loadLocalMusic()
                } else {
                    // If permission is refused, the screen shows the non-search empty state, which
                    // still offers the add-music button.
                    showMusicEmpty(false)
                }
            }.apply {
                // The subscription is registered with addDisposable, keeping it tied to the
                // fragment's disposable tracking.
                addDisposable(this)
            }
    }

    /**
     * 打开音乐搜索
     */
    private fun openMusicSearch() {
        // The click is logged before the permission check, so it is recorded even when permission
        // is refused or the activity is gone.
        val source = activity as LogParamsInterface
        EventLogger.getInstance()
            .logClick(source.getCurrentPageName(), "music_add", source.getSourceName(), null)
        val host = activity
        if (!ActivityHelper.isActivityAlive(host)) return
        RxPermissions(host!!)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe {
                if (it) {
                    // Request code 0 starts the search screen; its selection is read back in
                    // onActivityResult through MusicSelectCache rather than through the returned
                    // Intent.
                    startActivityForResult(
                        Intent(
                            host,
                            MusicSearchActivity::class.java
                        ), 0
                    )
                }
            }.apply {
                addDisposable(this)
            }
    }

    /**
     * Showing the panel schedules it to hide after 3000 ms. Hiding it cancels that pending call
     * and runs the same runnable right away, so both paths end in the same GONE state.
     */
    private fun toggleVolumeBar() {
        if (layVolume.visibility == View.GONE) {
            layVolume.visibility = View.VISIBLE
            uiHandler.postDelayed(hideVolumeRunnable, 3000)
        } else {
            uiHandler.removeCallbacks(hideVolumeRunnable)
            hideVolumeRunnable.run()
        }
    }

    override fun showMusicEmpty(isSearchResult: Boolean) {
        // An empty library hides the search bar and offers a button to add music. An empty search
        // result keeps the search bar and removes the button by passing an empty label and a null
        // listener.
        if (!isSearchResult) {
            lySearch.visibility = View.GONE
            contentContainer.setEmptyButton(
                getString(R.string.voicex_music_add_local_music),
                View.OnClickListener {
                    openMusicSearch()
                })
            contentContainer.setEmptyViewMsg(getString(R.string.voicex_music_playlist_empty))
        } else {
            contentContainer.setEmptyButton("", null)
            contentContainer.setEmptyViewMsg(getString(R.string.voicex_music_search_no_result))
        }
        contentContainer.showEmpty()
    }

    override fun showLocalMusic(musicList: List<LocalMusicBean>) {
        adapter.b(musicList)
        // The search bar becomes visible again here because showMusicEmpty(false) may have hidden
        // it earlier.
        lySearch.visibility = View.VISIBLE
        contentContainer.showContent()
    }

    override fun onItemClick(item: LocalMusicBean) {
        presenter.playMusic(item)
        val source = activity as LogParamsInterface
        EventLogger.getInstance()
            .logClick(source.getCurrentPageName(), "music_player", source.getSourceName(), null)
    }

    override fun onItemLongClick(item: LocalMusicBean, touchPoint: Point) {
        showDeleteMenu(item, touchPoint)
    }

    override fun onLocalMusicProgress(current: Long, total: Long) {
        // While the user drags, only the total time label is updated, so the thumb does not jump
        // back under the finger.
        if (!isSeeking) {
            svSongSeekBar.progress = current.toInt()
            svSongSeekBar.max = total.toInt()
            tvCrtTime.text = TimeFormatter.formatDuration(current)
        }
        tvTotalTime.text = TimeFormatter.formatDuration(total)
    }

    /**
     * Applies a full player snapshot at once. playMode and playState are passed directly to
     * setImageResource, so the presenter supplies them as drawable resource ids. A null song
     * clears the title.
     */
    override fun onLocalMusicPlaying(
        current: Long,
        total: Long,
        localMusic: LocalMusicBean?,
        playMode: Int,
        playState: Int
    ) {
        svSongSeekBar.progress = current.toInt()
        tvCrtTime.text = TimeFormatter.formatDuration(current)
        svSongSeekBar.max = total.toInt()
        tvTotalTime.text = TimeFormatter.formatDuration(total)
        tvSongName.text = localMusic?.musicTitle ?: ""
        ivMusicPlayMode.setImageResource(playMode)
        ivMusicPlayControl.setImageResource(playState)
    }

    override fun onPlayStateChanged(playState: Int) {
        ivMusicPlayControl.setImageResource(playState)
    }

    override fun onDestroyView() {
        // Pending hide calls are dropped here so that none of them touches views after those views
        // are destroyed.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        /**
         * list bottom space decoration
         */
        private class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the last item gets 100 dp of bottom space, and every other item gets none.
                // For example, with 5 items the child at adapter position 4 gets the space.
                if (state.itemCount > 0 && parent.getChildAdapterPosition(view) == state.itemCount - 1)
                    outRect.set(0, 0, 0, DensityUtils.dp2px(100.0f))
                else outRect.set(0, 0, 0, 0)
            }
        }
    }

    /**
     * Property initializers run at construction, so this adapter exists before onViewCreated
     * attaches it to the list, even though it is declared below.
     */
    private val adapter = LegoAdapter()

    /**
     * 歌曲菜单
     */
    private fun showDeleteMenu(item: LocalMusicBean, touchPoint: Point) {
        // Any previous menu is dismissed first so that only one menu is on screen at a time; the
        // activity check that follows also covers a long press made while the screen is closing.
        menuDialog?.dismiss()
        val host = activity
        if (!ActivityHelper.isActivityAlive(host)) return
        menuDialog = ActionSheetDialog(host!!).also { dialog ->
            dialog.setItems(ArrayList<ActionSheetItem>().apply {
                add(
                    ActionSheetItem(
                        0,
                        ResourceUtils.getString(R.string.voicex_music_delete_this_song)
                    )
                )
            })
            dialog.setOnItemClickListener(object : ActionSheetDialog.OnItemClickListener {
                // The menu has a single entry, so position is not checked and any item click
                // deletes the song captured when the menu was opened.
                override fun onItemClick(v: View, position: Int) {
                    presenter.deleteMusic(item)
                }
            })
            dialog.showAt(touchPoint)
        }
    }

    override fun onLoadTimeout() {
        showTimeoutAndFinish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hand a copy of the cached selection to the presenter, then clear the cache.
        presenter.setLocalMusicList(MusicSelectCache.localMusics?.clone() as List<LocalMusicBean>?)
        // The cache is cleared after the hand-off, so a later return that leaves no new selection
        // passes null to the presenter.
        MusicSelectCache.localMusics = null
    }
}
