/*
 * A bottom share panel that inflates its own layout and, when share data exists, shows a tappable
 * top banner with a logo, bubble text, and either a red dot or an arrow. bindShareList decides how
 * the share targets are laid out. If a friend-type target is present, the targets split into two
 * horizontal rows, with the friend and copy-link targets in the second row. Otherwise the whole
 * list goes to a grid. Clicks from the grid and from both rows become ShareItemModel values and go
 * to the single mShareItemListener that the host sets.
 */
package com.lorrenia.quasato.share.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.ShareComponentAdapter
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareIconComponent
import com.lorrenia.quasato.share.ShareTypeComponent
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.web.WebPage
import io.reactivex.disposables.CompositeDisposable

/**
 * Share Bottom View ｜ 分享的底部面板
 */
class ShareBottomView(context: Context) : FrameLayout(context) {

    val shareAppList by bindView<ShareRecordGridLayout>(R.id.gl_share_apps)
    val bottomCancel by bindView<TextView>(R.id.tv_cancel)
    private val mShareLogo by bindView<ImageView>(R.id.share_logo)
    private val mShareContent by bindView<TextView>(R.id.share_content)
    private val mLayoutShare by bindView<RelativeLayout>(R.id.layout_share_top)
    private val mArrow by bindView<View>(R.id.iv_arrow)
    private val mDot by bindView<View>(R.id.dot)
    /**
     * Holds the last applied banner state so setLogoVisible can skip repeated calls. It starts
     * false, so a first call with false changes nothing and leaves the views as the layout
     * declares them.
     */
    private var logoVisible = false

    private val shareTypeRv by bindView<RecyclerView>(R.id.share_type_rv)
    private val shareMoreRv by bindView<RecyclerView>(R.id.share_more_rv)
    private val shareScrollView by bindView<View>(R.id.share_scroll_view)
    private val shareGridsView by bindView<View>(R.id.share_grids_view)

    /**
     * The grid and both row delegates read this field at click time, so a listener set after
     * construction still receives clicks. While it is null, clicks are ignored.
     */
    var mShareItemListener: ShareRecordGridLayout.ShareItemListener? = null
    private var shareHelper: ShareComponentAdapter? = null
    private var disposables: CompositeDisposable? = null

    private var typeAdapter = c_2()
    private var moreAdapter = c_2()


    /**
     * Runs inside construction, so the layout is inflated and all wiring is done before any public
     * method can be called.
     */
    init {
        init()
    }

    /**
     * The logo and its enclosing top layout are always shown or hidden together.
     */
    fun setLogoVisible(boolean: Boolean) {
        if (boolean == logoVisible) return

        if (boolean) {
            mShareLogo.visibility = View.VISIBLE
            mLayoutShare.visibility = View.VISIBLE
            logoVisible = true
        } else {
            mShareLogo.visibility = View.GONE
            mLayoutShare.visibility = View.GONE
            logoVisible = false
        }
    }

    private fun init() {
        disposables = CompositeDisposable()
        LayoutInflater.from(context).inflate(R.layout.view_bottom_share, this, true)
        shareHelper = ShareComponentAdapter(context)

        // The banner appears only when share data exists and is non-empty. Its image, text and
        // click target all come from that same object.
        val shareData = ShareHelper2.getShareData()
        if (shareData != null && shareData.isNotEmpty()) {
            setLogoVisible(true)
            ImageLoader2.with(context).load(shareData.urlImage).into(mShareLogo)
            mShareContent.text = shareData.bubbleContent
            mLayoutShare.setOnClickListener {
                // Without a network, tapping the banner only shows a toast and does not open the
                // page.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToastResId(R.string.no_network_toast)
                } else {
                    // The first tap while the dot shows clears the preference, so later panels
                    // start with the arrow instead. Taps after that leave the preference alone.
                    if (mDot.visibility == View.VISIBLE) {
                        mDot.visibility = View.GONE
                        mArrow.visibility = View.VISIBLE
                        UserPreferences.UserSettings.isNeedShowShareDot = false
                    }
                    WebPage.start(context, shareData.actionUrl)
                }
            }
        } else {
            setLogoVisible(false)
        }

        // The dot and the arrow are mutually exclusive, and the stored preference decides between
        // them regardless of whether the banner is visible.
        if (UserPreferences.UserSettings.isNeedShowShareDot) {
            mDot.visibility = View.VISIBLE
            mArrow.visibility = View.GONE
        } else {
            mDot.visibility = View.GONE
            mArrow.visibility = View.VISIBLE
        }

        shareAppList.mShareItemListener = object : ShareRecordGridLayout.ShareItemListener {
            override fun onShareItemClicked(model: ShareItemModel) {
                mShareItemListener?.onShareItemClicked(model)
            }

        }

        // Both rows scroll horizontally in normal order, unlike the grid used when no friend
        // target exists.
        shareTypeRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        shareTypeRv.itemAnimator = b_2()
        shareTypeRv.adapter = typeAdapter

        shareMoreRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        shareMoreRv.itemAnimator = b_2()
        shareMoreRv.adapter = moreAdapter

        val shareTypeDelegate = ShareTypeComponent().apply {
            setListener(object : ShareTypeComponent.Listener {
                override fun onItemClick(model: ShareTypeComponent.Model) {
                    // Converts the row model back into the shared ShareItemModel shape, with 0 as
                    // the third argument, so the host handles row clicks and grid clicks the same
                    // way.
                    mShareItemListener?.onShareItemClicked(ShareItemModel(model.name, model.icon, 0, model.type))
                }
            })
        }

        typeAdapter.c(true)
        typeAdapter.a(true)
        typeAdapter.a(shareTypeDelegate)


        val shareMoreDelegate = ShareIconComponent().apply {
            setListener(object : ShareIconComponent.Listener {
                override fun onItemClick(model: ShareIconComponent.Model) {
                    mShareItemListener?.onShareItemClicked(ShareItemModel(model.name, model.icon, 0, model.type))
                }
            })
        }

        moreAdapter.c(true)
        moreAdapter.a(true)
        moreAdapter.a(shareMoreDelegate)
    }

    /**
     * Delegates unchanged to bindShareList.
     */
    fun showShareList(shareList: List<ShareItemModel>) {
        bindShareList(shareList)
    }

    fun bindShareList(shareList: List<ShareItemModel>) {

        // An empty list changes nothing, so whichever container was shown before stays visible.
        if (shareList.isEmpty()) return

        // Example: for targets [friend, wechat, copy link], the first row gets [wechat] and the
        // second row gets [friend, copy link]. Input order is kept within each row.
        if (hasFriendType(shareList)) {
            val typeList = mutableListOf<ShareTypeComponent.Model>()
            val moreList = mutableListOf<ShareIconComponent.Model>()
            for (i in 0 until shareList.size) {
                val item = shareList[i]
                if (item.typeId == ShareType.TYPE_COPY_LINK.typeId
                        || item.typeId == ShareType.TYPE_FRIEND.typeId) {
                    moreList.add(ShareIconComponent.Model(item.typeId, item.shareTypeName, item.icon))
                    continue
                }
                typeList.add(ShareTypeComponent.Model(item.typeId, item.shareTypeName, item.icon))
            }

            shareScrollView.visibility = View.VISIBLE
            shareGridsView.visibility = View.GONE

            typeAdapter.b(typeList)
            moreAdapter.b(moreList)

            return
        }

        // Reached only when no friend target exists, and the whole list goes to the grid
        // unchanged.
        shareScrollView.visibility = View.GONE
        shareGridsView?.visibility = View.VISIBLE
        shareAppList.setShareItems(shareList)

    }

    /**
     * A linear scan that returns true at the first friend-type match and false for an empty list.
     */
    fun hasFriendType(shareList: List<ShareItemModel>) : Boolean {
        for (i in 0 until shareList.size) {
            if (shareList[i].typeId == ShareType.TYPE_FRIEND.typeId) {
                return true
            }
        }
        return false
    }

    /**
     * Disposes the composite once the view leaves the window, if it is not already disposed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (disposables?.isDisposed == false) disposables?.dispose()
    }

}
