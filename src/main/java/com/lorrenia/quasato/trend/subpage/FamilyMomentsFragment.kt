/*
 * Shows a tab's feed with a post-count header row first, and keeps that count and each row's pin
 * state in step with bus events. onCreate reads the membership flag from the arguments before
 * calling super, and createPresenter passes that flag to the presenter. It then subscribes to
 * delete, pin-result and pin-change events, each observed on the main thread and registered
 * through addDisposable. A pin result opens a top-set dialog, whose callback forwards the choice
 * to the presenter. A pin change marks the matching row through setTweetTop.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.trend.adapter2.TrendBaseListPresenter as TrendBasePresenter
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.bean.MomentsHeaderCountViewModel
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.familycover.FamilyCoverFeedFragment as FamilyCoverPresenter
import com.lorrenia.quasato.trend.pin.PinChangedEvent
import com.lorrenia.quasato.trend.pin.TrendPinResult
import com.lorrenia.quasato.trend.tabchannel.DiyCategory
import com.lorrenia.quasato.trend.topset.FamilyTopSetDialog
import com.lorrenia.quasato.view.presenter.BindingAdapter
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 家族 Moments 页
 */
class FamilyMomentsFragment : TrendTabBaseFragment(), FamilyTopSetDialog.OnTopSetListener {

    /**
     * Set in onCreate from the arguments; it is false when the key is absent, because newInstance
     * stores it only for a non-null flag.
     */
    private var isInFamily = false
    private var headerAdded = false

    /**
     * Holds one header model, starting at 0; appendItems and the delete handler both change its
     * totalCount.
     */
    private val headerModel: MomentsHeaderCountViewModel by lazy { MomentsHeaderCountViewModel(0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        isInFamily = arguments?.getBoolean(isInFamilyKey) ?: false
        super.onCreate(savedInstanceState)
        // Each deleted tweet lowers both postNum and the header count by one, so 12 becomes 11; a
        // null postNum stays null.
        addDisposable(
            RxBus.getDefault().toObservable(TweetDeletedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    (presenter as TrendBasePresenter).postNum = (presenter as TrendBasePresenter).postNum?.minus(1)
                    headerModel.totalCount = headerModel.totalCount - 1
                    notifyDataChanged()
                }
        )

        addDisposable(
            RxBus.getDefault().toObservable(TrendPinResult::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only results tagged with this tab's name open the dialog, and a null flag
                    // counts as not pinned.
                    if (it.extra == getTabName()) {
                        addCoverFragment(it.label, it.flag == true)
                    }
                }
        )
        addDisposable(
            RxBus.getDefault().toObservableSticky(PinChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.source == getTabName()) {
                        // list not loaded yet: apply the pin state after a delay
                        if (adapter.items.isNullOrEmpty()) {
                            // With no items yet, it waits 1000 ms and tries once more; if the
                            // tweet is still missing then, setTweetTop changes nothing.
                            ThreadUtils.postDelayed({
                                              setTweetTop(it.targetId, it.pinned)
                                          }, 1000)
                        } else {
                            setTweetTop(it.targetId, it.pinned)
                        }

                    }
                }
        )
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean) {
        super.onVisibleChanged(isVisibleToUser)
        // Logs a page view under the tab name each time the page becomes visible.
        if (isVisibleToUser) EventLogger.getInstance().logPageView(getTabName(), null, null, null)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_profile_moment, container, false)

    override fun appendItems(models: List<Any>, hasMore: Boolean) {
        // A null postNum counts as 0, so no header row is added. For example, postNum 5 on a
        // non-empty page puts a header showing 5 at index 0.
        val postNum = (presenter as TrendBasePresenter).postNum ?: 0
        if (models.isNotEmpty() && postNum > 0) {
            headerModel.totalCount = postNum
            (models as ArrayList<Any>).add(0, headerModel)
        }
        headerAdded = true
        super.appendItems(models, hasMore)
    }

    /**
     * Any load error only shows the empty view; the message, extra and flag are ignored.
     */
    override fun showError(message: String, extra: String?, flag: Boolean?) {
        showEmptyView()
    }

    override fun isHeaderHidden(): Boolean = false

    override fun createPresenter(): TrendContract.TrendListPresenter = FamilyCoverPresenter(isInFamily)

    /** The covers' rows: the count of posts, then the posts. */
    override fun onStopCapture(): BindingAdapter = familyRowsAdapter()

    /**
     * This name filters the pin events, names the page-view log and tags the dialog.
     */
    override fun getTabName(): String = "family_main_cover"

    fun getTrackingSource(): String = "family_main_cover"

    override fun showLoadingComplete() {
        contentContainer.showContent()
    }

    override fun onTopSetChanged(tweetId: String?, isTop: Boolean, data: Int) {
        (presenter as FamilyCoverPresenter).pinCover(tweetId, isTop, data)
    }

    /**
     * Takes the first tweet row whose id matches, sets its pin flag and passes it to showContent.
     * A null id also matches a row whose tweetBean or id is null.
     */
    fun setTweetTop(tweetId: String?, isTop: Boolean) {
        val data = adapter.items.firstOrNull {
            it is TrendBaseTweetViewModel && it.tweetBean?.tweetId == tweetId
        }
        if (data != null) {
            (data as TrendBaseTweetViewModel).isTop = isTop
            showContent(data)
        }
    }

    private fun addCoverFragment(tweetId: String?, isTop: Boolean) {
        // While userVisibleHint is false, the pin result is dropped without showing anything.
        if (userVisibleHint) {
            val coverFragment = FamilyTopSetDialog(tweetId, isTop, this, 2)
            coverFragment.showAllowingStateLoss(childFragmentManager, getTabName())
        }
    }

    companion object {

        private var isInFamilyKey = "is_in_family"

        /**
         * Stores a category holding the key under "trend_tabs" and the flag under getArgKey(); a
         * null flag is left out.
         */
        fun newInstance(key: String?, isInFamily: Boolean?): FamilyMomentsFragment {
            val fragment = FamilyMomentsFragment()
            val tab = DiyCategory()
            tab.key = key
            val args = Bundle()
            args.putParcelable("trend_tabs", tab)
            if (isInFamily != null) {
                args.putBoolean(getArgKey(), isInFamily)
            }
            fragment.arguments = args
            return fragment
        }

        fun getArgKey(): String {
            return isInFamilyKey
        }
    }
}
