/*
 * Hosts the song picker: a ViewPager of tabs filled by PickSongPagerAdapter, a search entry and
 * close controls. onViewCreated wires the views and calls loadData, which shows a loading state
 * and asks the presenter for tabs; the presenter answers through showTabs or showLoadError.
 * tabsLoaded decides whether a later empty or failed result only shows a toast or replaces the
 * page with the error view. A picked song, from a tab or from the search activity, is wrapped in
 * an SMMediaBean and passed to the callback once RecorderRouter.checkSing accepts it. The callback
 * comes from newInstance or setListener; without one, picks and close clicks reach nobody.
 */
package com.lorrenia.recorder.recorderlib.picksong.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.common.view.CommonErrorView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.pager.PickSongPagerAdapter
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongMainRes
import com.lorrenia.recorder.recorderlib.picksong.impl.PickSongTabsLoader
import com.lorrenia.recorder.recorderlib.picksong.presenter.PickSongTabsPresenter
import com.lorrenia.recorder.recorderlib.picksong.presenter.PickSongTabsView
import com.lorrenia.recorder.recorderlib.picksong.presenter.SongSelectListener
import com.lorrenia.recorderinterfacelib.RecorderRouter
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.bean.SongBean
import java.util.concurrent.CopyOnWriteArrayList

class PickSongFragment : MvpPageFragment<PickSongTabsPresenter, PickSongTabsView>(), View.OnClickListener, SongSelectListener, PickSongTabsView {
    private val vtbPager: SlidingTabLayout by bindView(R.id.vtb_pager)
    private val vpgPager: ViewPager by bindView(R.id.vpg_pager)
    private val tabLyt: View by bindView(R.id.tab_lyt) //tab 布局
    private val errorView: CommonErrorView by bindView(R.id.v_error)
    private val lytSearch: View by bindView(R.id.lyt_search)
    private val tvCancel: TextView by bindView(R.id.tv_bgm_cancel)
    private val ivClose: ImageView by bindView(R.id.iv_close_choose)
    private val tvTitle: TextView by bindView(R.id.tv_select_music_title)
    /**
     * Created in onCreate, so it exists before onViewCreated attaches it to the pager; being
     * lateinit, any use before onCreate throws.
     */
    private lateinit var pagerAdapter: PickSongPagerAdapter
    private var callback: PickSongCallback? = null
    /**
     * Becomes true after the first non-empty tab list. From then on, empty or failed loads only
     * show a toast and keep the tabs already shown.
     */
    private var tabsLoaded = false

    companion object {
        /**
         * The callback is set right after construction, before the fragment is attached.
         */
        fun newInstance(callback: PickSongCallback?): PickSongFragment = PickSongFragment().apply {
            setListener(callback)
        }
    }

    override fun createPresenter(): PickSongTabsPresenter = createPresenterInstance()

    fun setListener(callback: PickSongCallback?) {
        this.callback = callback
    }

    fun createPresenterInstance() = PickSongTabsLoader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pagerAdapter = PickSongPagerAdapter(childFragmentManager, 0, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recorderlib_fragment_pick_song, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the no-data area and the loading area of the error view get a transparent
        // background, so the layout behind them shows through.
        errorView.findViewById<View>(R.id.ll_actvity_nodata).setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
        errorView.findViewById<View>(R.id.v_loading).setBackgroundColor(ResourceUtils.getColor(R.color.transparent))

        lytSearch.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        tvTitle.setOnClickListener(this)
        vpgPager.adapter = pagerAdapter
        vtbPager.setViewPager(vpgPager)
        vpgPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Each page switch logs a "choose_song:" event carrying that tab's name.
            override fun onPageSelected(position: Int) {
                val tabName = pagerAdapter.getTabName(position)
                EventLogger.getInstance().logEvent("choose_song:$tabName", null, null, null)
            }

        })
        loadData()
    }


    override fun showTabs(data: PickSongMainRes) {
        // A null or empty tab list goes to showEmptyView and leaves the pager as it is.
        if (data.tabs.isNullOrEmpty()) {
            showEmptyView()
            return
        }
        errorView.setErrorLoadingVisible(visible = false)
        setErrorViewVisible(visible = false)
        if (!data.tabs.isNullOrEmpty()) {
            tabsLoaded = true
            pagerAdapter.run {
                // The tabs are copied into a CopyOnWriteArrayList before the adapter receives
                // them.
                updateTabs(CopyOnWriteArrayList(data.tabs))
            }
            vtbPager.notifyDataSetChanged()
            // ViewPager does not fire onPageSelected when the current item is already 0, so the
            // first tab's event is logged here by hand.
            vpgPager.currentItem = 0
            EventLogger.getInstance()
                .logEvent("choose_song:${pagerAdapter.getTabName(0)}", null, null, null)
        }

        setTabLayoutVisible(visible = !data.tabs.isNullOrEmpty())
    }

    /**
     * Before any tabs have loaded, the error view shows the empty image and message with no
     * refresh button. After that, only a toast appears.
     */
    private fun showEmptyView() {
        if (tabsLoaded) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.common_empty_message));
            return
        }
        errorView.setErrorLoadingVisible(visible = false)
        errorView.findViewById<View>(R.id.ll_nodata_content).visibility = View.VISIBLE
        errorView.findViewById<ImageView>(R.id.iv_star).setImageResource(R.drawable.iv_no_message_content)
        errorView.setTipContent(ResourceUtils.getString(R.string.common_empty_message))
        errorView.setErrorRefreshVisible(visible = false)
        setErrorViewVisible(visible = true)
    }

    /**
     * Before any tabs have loaded, the tab bar is hidden and the error view offers a reload
     * button. That button reloads when NetworkUtil.isNetworkSupported is true and otherwise opens
     * the network settings. After tabs have loaded, only a toast appears.
     */
    override fun showLoadError() {
        if (tabsLoaded) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.network_error));
            return
        }
        errorView.setErrorLoadingVisible(visible = false)
        setTabLayoutVisible(visible = false)
        errorView.findViewById<View>(R.id.ll_nodata_content).visibility = View.VISIBLE
        errorView.findViewById<ImageView>(R.id.iv_star).setImageResource(R.drawable.iv_no_signal)
        errorView.setOnRefreshClickListener(View.OnClickListener {
            if (NetworkUtil.isNetworkSupported(context)) {
                loadData()
            } else {
                ScreenUtils2.showNetworkSettings(context)
            }
        })
        errorView.setRefreshText(ResourceUtils.getString(R.string.common_reload))
        errorView.setTipContent(ResourceUtils.getString(R.string.network_error))
        errorView.setErrorRefreshVisible(visible = true)
        setErrorViewVisible(visible = true)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.lyt_search -> {
                trackSearchClick()
                openSearch()
            }

            // The close icon and the cancel text both end in onCloseClicked. Nothing happens when
            // no callback is set.
            R.id.iv_close_choose, R.id.tv_bgm_cancel -> callback?.apply {
                onCloseClicked()
            }
            // Clicks on the title are received but do nothing.
            R.id.tv_select_music_title -> {
            }
        }
    }

    fun openSearch() {
        val intent = Intent(context, RecordSongSearchActivity::class.java)
        // Request code 1001 must match the branch in onActivityResult that reads the chosen song.
        startActivityForResult(intent, 1001)
    }

    /**
     * A fresh Recordings has only its song set, so recording, user_invite and user reach the media
     * bean at their default values; the media type is "audio" and the index is -1. If the fragment
     * has no context, or checkSing returns false, the callback is not called.
     */
    override fun onSongSelected(song: SongBean?) {
        val recordings = Recordings()
        val media: SMMediaBean = SMMediaBean()
        recordings.song = song
        media.setMediaType("audio")
                .setSong(recordings.song)
                .setRecording(recordings.recording).setUserInvite(recordings.user_invite).setUser(recordings.user)
                .index = -1
        context?.let {
            if (!RecorderRouter.checkSing(it, media, true)) return
            callback?.onMediaSelected(media)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The song is read from the "record_song_extras" extra only on RESULT_OK. A
                    // missing extra passes null on to onSongSelected.
                    onSongSelected(data?.getParcelableExtra<SongBean>("record_song_extras"))
                }
            }
        }
    }

    private fun setTabLayoutVisible(visible: Boolean) {
        tabLyt.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setErrorViewVisible(visible: Boolean) {
        errorView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The error view doubles as the loading overlay: it is made visible, its no-data content is
     * made invisible but keeps its space, and the spinner turns on. Only then are the tabs
     * requested.
     */
    private fun loadData() {
        errorView.visibility = View.VISIBLE
        errorView.findViewById<View>(R.id.ll_nodata_content).visibility = View.INVISIBLE
        errorView.setErrorLoadingVisible(visible = true)
        presenter.loadTabs()
    }

    /**
     * Logs the search click under the current tab's name with "search_bar" as the extra field.
     */
    private fun trackSearchClick() =
        EventLogger.getInstance()
            .logEvent("choose_song:${pagerAdapter.getTabName(vpgPager.currentItem)}", null, "search_bar", null)

    /**
     * Hooks the host supplies: one receives the chosen media after checkSing passes, the other
     * handles the close and cancel clicks.
     */
    interface PickSongCallback {
        fun onMediaSelected(media: SMMediaBean?)
        fun onCloseClicked()
    }
}
