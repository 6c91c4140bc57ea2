/*
 * Shows a tabbed picker for background music, plus a bar for the currently chosen track, and hands
 * the user's choice to a BgmSelectListener. The flow runs like this: onViewCreated wires the pager
 * and calls requestBgmList; the presenter then answers through showBgmMain, or through
 * showLoading, which here draws the network-error state. The tabsLoaded flag is shared by both
 * callbacks. Before any tabs have loaded, failures cover the screen with the error view; after
 * that they only show a toast. Tapping the cut icon on the current-track bar opens a download
 * dialog, and a successful download becomes a CaptureAudioModel passed to the listener.
 */
package com.quasato.lorrenia.capturelib.pickbgm.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.flyco.tablayout.SlidingTabLayout
import com.quasato.lorrenia.capturefacade.CaptureCallback
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.pager.BgmTabPagerAdapter
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmMainPresenter
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmMainView
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmSelectListener
import com.quasato.lorrenia.capturelib.pickbgm.event.BgmUrlEvent
import com.quasato.lorrenia.capturelib.pickbgm.impl.BgmPickerPresenterImpl
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmMainRes
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmTabBean
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.common.view.CommonErrorView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import java.util.concurrent.CopyOnWriteArrayList

class BgmPickerFragment : MvpPageFragment<BgmMainPresenter, BgmMainView>(), View.OnClickListener, BgmMainView {

    /**
     * Set by newInstance before the fragment is created. The pager adapter receives the value this
     * field holds at onCreate, so assigning a different listener later does not reach the tabs.
     */
    var listener: BgmSelectListener? = null
    private lateinit var pagerAdapter: BgmTabPagerAdapter
    /**
     * Turns true the first time a non-empty tab list is shown, and nothing here resets it. From
     * then on, showLoading and showEmptyState show a toast instead of hiding the tabs behind the
     * overlay.
     */
    private var tabsLoaded: Boolean = false

    private val vtbPager: SlidingTabLayout by bindView(R.id.vtb_pager)
    private val vpgPager: ViewPager by bindView(R.id.vpg_pager)
    private val tabLyt: View by bindView(R.id.tab_lyt)
    private val errorView: CommonErrorView by bindView(R.id.v_error)
    private val lytSearch: ViewGroup by bindView(R.id.lyt_search)
    private val tvCancel: TextView by bindView(R.id.tv_bgm_cancel)
    private val lytCurrBgm: View by bindView(R.id.lyt_cur_bgm)
    private val ivCurrBgmCover: ImageView by bindView(R.id.iv_cur_cover)
    private val ivCurrShootCut: ImageView by bindView(R.id.iv_cur_cut)
    private val ivCurrShootDelete: ImageView by bindView(R.id.iv_cur_delete)
    private val tvCurrSong: TextView by bindView(R.id.tv_cur_song)

    override fun createPresenter(): BgmPickerPresenterImpl {
        return BgmPickerPresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once per fragment instance, before any view exists. It is given the child fragment
        // manager and the listener's current value.
        pagerAdapter = BgmTabPagerAdapter(childFragmentManager, 0, listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_fragment_synopsis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the backgrounds of the no-data and loading areas, so the error view sits over the
        // page without a solid fill.
        errorView.findViewById<View>(R.id.ll_actvity_nodata).setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
        errorView.findViewById<View>(R.id.v_loading).setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
        lytSearch.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        // A no-op listener makes the bar clickable, so taps on it are consumed instead of reaching
        // the views behind it.
        lytCurrBgm.setOnClickListener { }

        vpgPager.adapter = pagerAdapter
        vtbPager.setViewPager(vpgPager)
        vpgPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Logs an event name built from the tab title, so a tab titled "Hot" logs
            // "choose_sounds_Hot".
            override fun onPageSelected(position: Int) {
                val title = pagerAdapter.getTitle(position)
                EventLogger.getInstance().logEvent("choose_sounds_$title", null, null, null)
            }

        })
        requestBgmList()
    }

    /**
     * Despite its name, this draws the network-error state: a no-signal image, a reload button
     * that calls requestBgmList again, and a tip text. Once tabs are on screen it shows only a
     * toast and leaves the layout alone.
     */
    override fun showLoading() {
        if (tabsLoaded) {
            showToast(ResourceUtils.getString(R.string.network_error))
            return
        }
        errorView.setErrorLoadingVisible(false)
        setTabLayoutVisible(false)
        errorView.findViewById<View>(R.id.ll_nodata_content).visibility = View.VISIBLE
        errorView.findViewById<ImageView>(R.id.iv_star).setImageResource(R.drawable.iv_no_signal)
        errorView.setOnRefreshClickListener({
            requestBgmList()
        })
        errorView.setRefreshText(ResourceUtils.getString(R.string.common_reload))
        errorView.setTipContent(ResourceUtils.getString(R.string.network_error))
        errorView.setErrorRefreshVisible(true)
        setErrorViewVisible(true)
    }

    /**
     * The search area logs a click and calls onBgmCleared. The cancel text calls onBgmStop. Other
     * ids do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.lyt_search -> {
                EventLogger.getInstance().logClick("choose_sounds", "search_button", null, null)
                listener?.onBgmCleared()
            }
            R.id.tv_bgm_cancel -> {
                listener?.onBgmStop()
            }
            else -> {
            }
        }
    }

    private fun setTabLayoutVisible(visible: Boolean) {
        tabLyt.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides the bar when the "current_bgm_id" argument is null or empty, which also covers an id
     * of "0" because newInstance stores that as empty. It is also hidden when the listener's
     * current BGM name equals "captureEdit". Otherwise tweetType "record" selects the recording
     * layout, and every other type selects the original-sound layout.
     */
    private fun updateCurrentBgm(bean: TweetBean) {
        if (arguments?.getString("current_bgm_id").isNullOrEmpty() || listener?.getCurrentBgmName() == "captureEdit") {
            lytCurrBgm.visibility = View.GONE
            return
        }
        lytCurrBgm.visibility = View.VISIBLE
        if (bean.tweetType == "record") {
            showRecordingBgm(bean)
        } else {
            showOriginalSound(bean)
        }
    }

    /**
     * Uses the tweet author's avatar as the cover and a fixed original-sound title, and hides the
     * cut icon. Delete posts a BgmUrlEvent carrying the listener's current BGM name, then hides
     * the bar.
     */
    private fun showOriginalSound(bean: TweetBean) {
        context?.let {
            ImageLoader2
                    .with(it)
                    .load(bean.user?.avatar)
                    .placeholder(ResourceUtils.getDrawable(R.drawable.song_place_holder))
                    .error(ResourceUtils.getDrawable(R.drawable.song_place_holder))
                    .transform(RoundedCorners(DensityUtils.dp(2f)))
                    .into(ivCurrBgmCover)
        }
        tvCurrSong.text = ResourceUtils.getString(R.string.basaerecord_bgm_orign_sound)
        ivCurrShootCut.visibility = View.GONE
        ivCurrShootDelete.setOnClickListener {
            RxBus.getInstance().post(BgmUrlEvent(listener?.getCurrentBgmName()))
            lytCurrBgm.visibility = View.GONE
        }
    }

    /**
     * Uses the recording's cover image and song name, and shows the cut icon. Tapping cut turns
     * the recording into a SongModel and opens the download dialog; nothing happens when recoding
     * is null. Delete behaves as it does for an original sound.
     */
    private fun showRecordingBgm(t: TweetBean) {
        context?.let {
            ImageLoader2
                    .with(it)
                    .load(t.recoding?.recording?.cover_image)
                    .placeholder(ResourceUtils.getDrawable(R.drawable.song_place_holder))
                    .error(ResourceUtils.getDrawable(R.drawable.song_place_holder))
                    .transform(RoundedCorners(DensityUtils.dp(2f)))
                    .into(ivCurrBgmCover)
        }
        tvCurrSong.text = t.recoding?.songName
        ivCurrShootCut.visibility = View.VISIBLE
        ivCurrShootCut.setOnClickListener {
            t.recoding?.let { r -> showDownloadDialog(SongAdapter.SongModel().bindRecordings(r)) }
        }
        ivCurrShootDelete.setOnClickListener {
            RxBus.getInstance().post(BgmUrlEvent(listener?.getCurrentBgmName()))
            lytCurrBgm.visibility = View.GONE
        }
    }

    private fun setErrorViewVisible(visible: Boolean) {
        errorView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Makes the error container visible with its content INVISIBLE, which keeps its layout space,
     * and shows only the loading indicator. It then asks the presenter for the list, passing the
     * bgm id argument and the topic id; either may be null.
     */
    private fun requestBgmList() {
        errorView.visibility = View.VISIBLE
        errorView.findViewById<View>(R.id.ll_nodata_content).visibility = View.INVISIBLE
        errorView.setErrorLoadingVisible(true)
        presenter.loadBgmList(arguments?.getString("current_bgm_id"), BaseRecordManager.getInstance().topic?.topicId)
    }

    /**
     * A null or empty tab list goes to showEmptyState. Any other list hides the loading and error
     * overlays before the tabs are filled in.
     */
    override fun showBgmMain(data: BgmMainRes) {
        if (data.tabs.isNullOrEmpty()) {
            showEmptyState()
            return
        } else {
            errorView.setErrorLoadingVisible(false)
            setErrorViewVisible(false)
        }
        if (!data.tabs.isNullOrEmpty()) {
            tabsLoaded = true
            // Passes the adapter a new CopyOnWriteArrayList holding the response's tabs. After
            // that, the tab strip is refreshed so it picks up the new pages.
            pagerAdapter.setTabs(CopyOnWriteArrayList<BgmTabBean>(data.tabs))
            vtbPager.notifyDataSetChanged()
            // Selects the tab whose position the adapter reports for the listener's current BGM
            // id.
            vpgPager.currentItem = pagerAdapter.getPosition(listener?.getCurrentBgmId())
            // Logs a visit using the title of tab 0, whichever tab was just selected.
            EventLogger.getInstance().logVisit("choose_sounds_${pagerAdapter.getTitle(0)}", null, null, null)
        }
        // The current-track bar changes only when the response carries a current tweet; otherwise
        // it keeps its earlier visibility.
        data.currentBgmRecording?.currentTweetBean?.let { updateCurrentBgm(it) }
        setTabLayoutVisible(!data.tabs.isNullOrEmpty())
    }

    /**
     * Mirrors showLoading, but with an empty-content image and message and no refresh button, so
     * the user cannot retry from this state.
     */
    private fun showEmptyState() {
        if (tabsLoaded) {
            showToast(ResourceUtils.getString(R.string.common_no_content_tips))
            return
        }
        errorView.setErrorLoadingVisible(false)
        errorView.findViewById<View>(R.id.ll_nodata_content).visibility = View.VISIBLE
        errorView.findViewById<ImageView>(R.id.iv_star).setImageResource(R.drawable.iv_no_message_content)
        errorView.setTipContent(ResourceUtils.getString(R.string.common_empty_message))
        errorView.setErrorRefreshVisible(false)
        setErrorViewVisible(true)
    }

    /**
     * Always builds a two-item list: the audio URL, then the lyric URL, with a null replaced by ""
     * so the positions stay fixed. The dialog is shown only when fragmentManager is non-null,
     * under the dialog's class simple name as its tag.
     */
    private fun showDownloadDialog(bgmModel: SongAdapter.SongModel) {
        val urls = bgmModel.let {
            listOf(it.bgmUrl
                    ?: "", it.song?.lyric_url ?: "")
        }
        fragmentManager?.let { manager ->
            bgmModel.let {
                BgmDownloadDialog.create(it.id.toString(), urls, object : CaptureCallback {
                    override fun onSuccess(data: List<String>) {
                        // Success hands the downloaded paths and the same SongModel to
                        // buildCaptureAudioModel.
                        buildCaptureAudioModel(data, it)
                    }

                    override fun onError(msg: String) {
                        showToast(ResourceUtils.getString(R.string.capture_download_failed))
                    }
                })
            }?.let {
                it.showAllowingStateLoss(
                        manager, BgmDownloadDialog::class.java.simpleName
                )
            }
        }
    }

    /**
     * Expects data[0] to be the downloaded audio path and throws if data is empty. The lyric path
     * is optional and read with getOrNull(1). A null model id becomes 0, but a non-numeric id
     * makes toLong throw. subId is set only when the song has an id. lyricEndTime comes from the
     * model's status, and idBusinessType is fixed at 0.
     */
    private fun buildCaptureAudioModel(data: List<String>, bgmModel: SongAdapter.SongModel) {
        listener?.onBgmSelected(CaptureAudioModel(data[0]).apply {
            id = (bgmModel.id ?: "0").toLong()
            name = bgmModel.song?.title
            author = bgmModel.singer
            duration = bgmModel.duration
            bgmModel.song?.id?.let { subId = it.toLong() }
            lyricPath = data.getOrNull(1)
            coverUrl = bgmModel.cover
            isVideoFile = bgmModel.video == true
            trimStartTime = bgmModel.lyricOffset
            lyricEndTime = bgmModel.status.toLong()
            idBusinessType = 0
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores a bgm id of "0" as an empty string so updateCurrentBgm treats it as having no
         * current track. A null id stays null. The parameter named presenter becomes the listener.
         */
        fun newInstance(presenter: BgmSelectListener?, bgmId: String?): BgmPickerFragment {
            val fragment = BgmPickerFragment()
            fragment.listener = presenter
            val bundle = Bundle()
            bundle.putString("current_bgm_id", if (bgmId == "0") "" else bgmId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
