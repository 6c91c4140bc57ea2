/*
 * Hosts a looping pager of DittoBean pages and drives the player from getPlayerInstance so that
 * the page the pager settles on is the one that plays. newInstance stores the list in the
 * arguments, and onViewCreated reads it back, wires the pager listeners and installs
 * BannerPagerAdapter. When a scroll goes idle, a 100 ms timer resets the previous page's view and
 * starts the current one, which is looked up by its position tag. Touching the pager stops the
 * player and cancels that timer. playCurrentItem opens a DownloadDialog for the current page, and
 * a result of at least three seconds is passed to the DittoActions listener as a
 * CaptureAudioModel.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.twitter.sdk.android.core.models.Tweet
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.quasato.general.view.loopviewpager.LoopViewPager
import com.lorrenia.quasato.player.getPlayerInstance
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class DittoFragment : BaseFragment2() {
    private val viewPager: LoopViewPager by bindView(R.id.vp_style_looper)
    private val frContent: RelativeLayout by bindView(R.id.fr_content)
    private var listener: DittoActions? = null
    /**
     * Set by the first onPageSelected and cleared only in onCreateView, so later selections post
     * nothing and playback then comes from the idle-scroll timer.
     */
    var pageSwitching = false
    /**
     * True while a DownloadDialog is open; either dialog callback clears it, and onResume will not
     * start playback while it is set.
     */
    var downloading = false
    var disposable: Disposable? = null
    /**
     * The pager item whose view last started playing, used by releasePreviousPage; it stays -1
     * until setupAdapter copies the pager's current item.
     */
    private var currentPage = -1
    private var dataList = ArrayList<DittoBean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        pageSwitching = false
        return inflater.inflate(R.layout.capturelib_fragment_ditto, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument yields an empty list.
        dataList = arguments?.getParcelableArrayList(EXTRA_LIST) ?: ArrayList()
        setupListeners()
    }

    private fun setupListeners() {
        viewPager.dittoViewpagerInit()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Cancelling the earlier timer means only the last idle state within 100 ms
                    // changes the page.
                    disposable?.let {
                        it.dispose()
                        disposable = null
                    }
                    // Observable.timer delays on RxJava's computation scheduler, so the result is
                    // moved to the main thread because the callback touches views.
                    disposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            val currentPos = viewPager.currentItem
                            Logger2.log("majia", "onPageScrollStateChanged---pos=$currentPos-------ViewPager.SCROLL_STATE_IDLE")
                            // Releasing runs first, while currentPage still names the old page;
                            // playPageAt then replaces currentPage.
                            releasePreviousPage()
                            playPageAt(currentPos)
                        }
                }
            }

            override fun onPageSelected(position: Int) {
                Logger2.log("majia", "onPageSelected---pos=$position-------")
                if (!pageSwitching) {
                    pageSwitching = true
                    viewPager.post {
                        playPageAt(position)
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        // Any touch other than up or cancel stops the player and cancels the pending timer, and
        // returning false lets the pager still handle the swipe.
        viewPager.setOnTouchListener { v, event ->
            if (event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL) {
                getPlayerInstance().stop()
                disposable?.let {
                    it.dispose()
                    disposable = null
                }
                false
            } else false
        }

        // Touches on the surrounding content are forwarded, so a swipe outside the pager's bounds
        // still pages it.
        frContent.setOnTouchListener { v, event ->
            viewPager.dispatchTouchEvent(event)
        }
        // Keeps four pages on each side of the current one alive, so neighbouring DittoView2
        // instances and their surfaces survive short swipes.
        viewPager.offscreenPageLimit = 4
        val player = getPlayerInstance()
        val tweets = ArrayList<Tweet>()
        dataList.forEach {
            it.toTwitterUser()?.let { tweet ->
                tweets.add(tweet)
            }
        }
        setupAdapter()
    }

    private fun setupAdapter() {
        viewPager.visibility = View.VISIBLE
        viewPager.adapter = BannerPagerAdapter(context, dataList)
        currentPage = viewPager.currentItem
    }

    /**
     * Finds the view for the pager's current item but passes the given position to startPlay as
     * its active page; currentPage changes only when a view is found.
     */
    private fun playPageAt(position: Int) {
        val currentPos = viewPager.currentItem
        getCurrentItemView()?.let {
            it.startPlay(position)
            currentPage = currentPos
        }
    }

    private fun pausePlayer() {
        val player = getPlayerInstance()
        player.stop()
    }

    /**
     * 开始下载动态
     */
    private fun startDownload(ditto: DittoBean) {
        downloading = true
        pausePlayer()
        // When the item has no video, an empty media URL is passed.
        val dialog = DownloadDialog.newInstance(ditto.tweetId, ditto.video?.mediaUrl ?: "",
            object : DittoListener {
                override fun onImagesSelected(images: List<String>) {
                    downloading = false
                    if (images.isNotEmpty()) {
                        val audio = CaptureAudioModel(images[0])
                        val duration = ditto.video?.duration ?: 0
                        // Durations under three seconds, including 0 for a missing video, end here
                        // without a capture; a duration of 5 gives a clip from 0 to 5000 ms.
                        if (duration >= 3) {
                            audio.id = ditto.tweetId.toLongOrZero()
                            audio.duration = duration * 1000L
                            audio.isSelected = true
                            audio.isVideoFile = true
                            audio.endTime = duration * 1000L
                            audio.startTime = 0L
                            listener?.startCapture(audio, ditto.topic)
                        }
                    }
                }

                // This callback is treated as a failed download and offers a retry.
                override fun onTweetSelected(msg: String) {
                    downloading = false
                    showDownloadErrorDialog(ditto)
                }

            })
        dialog?.showAllowingStateLoss(childFragmentManager, DownloadDialog::class.java.simpleName)
    }

    fun playCurrentItem() {
        // The looping pager's item is folded onto the list, so with five entries item 7 selects
        // entry 2.
        val positionInPage = viewPager.currentItem % dataList.size
        if (positionInPage > -1 && dataList.size > positionInPage) {
            val current = dataList[positionInPage]
            startDownload(current)
        }
    }

    private fun getCurrentItemView(): DittoView2? {
        val currentItem = viewPager.currentItem
        return viewPager.findViewWithTag(currentItem) as DittoView2?
    }

    private fun releasePreviousPage() {
        // Skipped before any page has played, and when the recorded page is still current, so the
        // playing view is not reset.
        if (currentPage > -1 && currentPage != viewPager.currentItem) {
            (viewPager.findViewWithTag(currentPage) as DittoView2?)?.apply {
                resetView()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        getCurrentItemView()?.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        // A missing listener counts as audio not ready, so playback resumes unless the listener
        // reports ready, a download is open, or the fragment is hidden.
        if (listener?.isAudioReady()?.not() != false && !downloading && !isHidden) {
            playPageAt(viewPager.currentItem)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            getCurrentItemView()?.onPageHidden()
        } else {
            playPageAt(viewPager.currentItem)
        }
    }

    private fun showDownloadErrorDialog(ditto: DittoBean) {
        // Nothing is shown without a context; Retry restarts the whole download for the same item.
        context?.let {
            AlertDialog.Builder(it)
                .setMessage(R.string.capturelib_ditto_down_load_error)
                .setPositiveButton(R.string.common_retry, DialogInterface.OnClickListener { dialog, which ->
                    startDownload(ditto)
                })
                .setNegativeButton(R.string.cancle, EmptyClickListener)
                .create()
                .show()
        }
    }

    private object EmptyClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }

    }

    override fun onDestroyView() {
        // Cancels a pending idle timer so it cannot touch the pager after the view is gone.
        disposable?.dispose()
        disposable = null
        super.onDestroyView()
    }

    companion object Factory {
        private const val EXTRA_LIST = "extra_list"

        /**
         * Only the list goes into the arguments; the listener is set on the instance, so it is not
         * restored when the system recreates the fragment.
         */
        fun newInstance(actions: DittoActions?, data: ArrayList<DittoBean>): DittoFragment {
            return DittoFragment().apply {
                listener = actions
                arguments = Bundle().apply {
                    putParcelableArrayList(EXTRA_LIST, data)
                }
            }

        }
    }
}
