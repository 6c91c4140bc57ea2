/*
 * Loads native ads for one page's list and splices the loaded ad beans into that list. setPage
 * must run first, because it supplies the config, the start position and the skip gap. refresh,
 * loadPrevious and retryLoad all go through requestAd. requestAd picks the next ad unit, in order
 * or at random, and asks NativeAdManager to load it. On success the holder is kept in currentAd,
 * and the callback receives the forward flag, which the caller passes back to insertAds. If the
 * manager is busy, the wanted direction is saved so that retryLoad can repeat the request later.
 */
package com.lorrenia.quasato.nativead

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.bean.AdConfigBean
import com.lorrenia.quasato.bean.AdItemBean
import com.lorrenia.quasato.nativead.bean.NativeAdBean

class NativeAdInserter(private val randomOrder: Boolean = false) {

    /**
     * Set only by setPage, and read only once adConfig is non-null, which also only setPage
     * assigns.
     */
    private lateinit var page: String

    private var adConfig: AdConfigBean? = null

    /**
     * Position of the last ad placed by insertAds; the backward pass keeps the next ad at least
     * skipCount past it.
     */
    private var lastInsertIndex = 0

    /**
     * Taken as a 1-based position: insertAds subtracts one, so a start of 3 places the first ad at
     * index 2.
     */
    private var startIndex = 0

    private var skipCount = 0

    private var currentAd: NativeAdHolder? = null

    /**
     * -1 means nothing is deferred, 1 means a refresh was deferred, and 0 means a loadPrevious was
     * deferred while the manager was loading; requestAd resets it once it obtains a unit.
     */
    private var direction: Int = -1

    private var recyclerView: RecyclerView? = null

    fun setPage(page: String) {
        this.page = page
        val adConfig = NativeAdManager.findAdConfig(page)
        this.adConfig = adConfig
        // With no config, start and skip keep their old values (initially 0), and requestAd finds
        // no unit, so nothing loads.
        if (adConfig != null) {
            startIndex = adConfig.start
            skipCount = adConfig.skip
        }
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun refresh(callBack: (Boolean) -> Unit, isInterruptAdLoad: () -> Boolean) {
        // Clearing currentAd first stops an already shown ad from blocking the new request in
        // requestAd.
        currentAd = null
        if (randomOrder) {
            adConfig?.resetAdUnitRandomList()
        } else {
            adConfig?.resetAdUnitIndex()
        }
        // A request made now would be dropped by the manager's single-load guard, so the forward
        // direction is remembered for retryLoad.
        if (NativeAdManager.isLoading) {
            setDirection(1)
            return
        }
        this.requestAd(true, callBack, isInterruptAdLoad)
    }

    fun loadPrevious(callBack: (Boolean) -> Unit, isInterruptAdLoad: () -> Boolean) {
        currentAd?.let {
            if (it.isShown()) {
                // 确认广告后才加载下一个
                return
            }
        }

        if (NativeAdManager.isLoading) {
            setDirection(0)
            return
        }
        requestAd(false, callBack, isInterruptAdLoad)
    }

    fun retryLoad(callBack: (Boolean) -> Unit, isInterruptAdLoad: () -> Boolean) {
        // Acts only after a deferred refresh or loadPrevious; once requestAd gets a unit,
        // direction resets and further calls do nothing.
        if (!hasDirection()) return
        requestAd(direction == 1, callBack, isInterruptAdLoad)
    }

    private fun requestAd(forward: Boolean, callBack: (Boolean) -> Unit, isInterruptAdLoad: () -> Boolean) {
        if (currentAd != null && currentAd!!.isShown()) {
            return
        }

        // With no config or no unit available, nothing is requested and callBack is never invoked.
        val adUnitItem = if (randomOrder) adConfig?.randomAdUnit else adConfig?.nextAdUnitItem
        adUnitItem?.let {
            direction = -1
            NativeAdManager.loadAd(it, page, NativeAdManager.resolveAdType(adConfig!!),
                object : NativeAdCallback {
                    override fun onLoaded(result: NativeAdHolder) {
                        // The config index advances only after a successful load, so a failed or
                        // dropped load retries the same unit in sequential mode.
                        adConfig?.addIndex()
                        currentAd = result
                        callBack(forward)
                    }
                },
                it.adCount,
                object : AdLoadInterrupter {
                    override fun isInterruptAdLoad(): Boolean = isInterruptAdLoad.invoke()

                }
            )
        }
    }

    /**
     * @param forward 现在的加载时方向还是相反
     */
    fun insertAds(sourceList: MutableList<Any>, forward: Boolean): Boolean {
        // Without a loaded ad the list is left unchanged and false is returned.
        val currentAd = this.currentAd ?: return false
        if (forward) {
            this.currentAd?.markShown()
            val first = getFirstVisiblePosition()
            var startIndex = this.startIndex
            if (startIndex > 0) startIndex -= 1
            // Old ad beans are stripped first so that they do not shift the positions computed
            // below.
            removeAds(sourceList)
            val end = sourceList.size
            lastInsertIndex = 0
            // Example: start 3, skip 5 and 12 items give indexes 2, 7 and 12; since end stays 12
            // while the list grows, 12 equals end and that ad is appended at the tail.
            var index = startIndex
            var insertd = false
            // A non-positive skipCount inserts a single ad.
            while (index <= end) {
                // The bean is fetched again on each pass; if it is null, the loop stops and
                // reports whether anything was inserted.
                val ad = this.currentAd?.getAdBean() ?: return insertd
                if (index == end) {
                    sourceList.add(ad)
                } else {
                    sourceList.add(index, ad)
                }
                insertd = true
                lastInsertIndex = index
                if (skipCount <= 0) break
                index += skipCount
            }
            return insertd
        } else {
            var first = getFirstVisiblePosition()
            var last = lastInsertIndex
            val end = sourceList.size
            var insertd = false
            // Together with the branch below, this sets the index to max(firstVisible,
            // lastInsertIndex) + skipCount. Example: first visible 4, last insert 7 and skip 5
            // give 9, then 9 - 7 = 2 < 5, so the index becomes 12.
            first += skipCount
            // 如果重开的第一条原生和上次插入的原生相差小于skip, 则只留一个原生
            if (first > last) {
                val dis = first - last
                if (dis < skipCount) {
                    first += skipCount - dis
                }
            } else {
                first = last + skipCount
            }
            var index = first
            // Unlike the forward path, old ads stay in the list; if the computed index is past the
            // end, nothing is inserted and false is returned.
            while (index <= end) {
                val ad = this.currentAd?.getAdBean() ?: return insertd
                // 插入位置移到最后
                if (index == end) {
                    sourceList.add(ad)
                } else {
                    sourceList.add(index, ad)
                }
                insertd = true
                lastInsertIndex = index
                if (skipCount <= 0) break
                index += skipCount
            }
            return insertd
        }


    }

    /**
     * Removes every NativeAdBean element, whichever holder it came from.
     */
    private fun removeAds(list: MutableList<*>) = list.removeAll { it is NativeAdBean }

    /**
     * Destroys the cached holder and drops the pending callbacks for every unit of this page's
     * config; a unit with a null id maps to the key built from an empty id.
     */
    fun releaseAll() {
        adConfig?.adUnitIds?.forEach {
            NativeAdManager.removeAd(it.getId()?: "", page)
        }
    }

    private fun hasDirection() = direction == 1 || direction == 0
    private fun setDirection(direction: Int) {
        this.direction = direction
    }

    /**
     * Falls back to 0 when there is no RecyclerView, no layout manager, or a layout manager that
     * is not linear.
     */
    private fun getFirstVisiblePosition() = recyclerView?.layoutManager?.let {
        if (it is LinearLayoutManager) {
            it.findFirstVisibleItemPosition()
        } else 0
    } ?: 0

    companion object Factory {
        fun createSequential() = NativeAdInserter()
        fun createRandom() = NativeAdInserter(true)
    }
}
