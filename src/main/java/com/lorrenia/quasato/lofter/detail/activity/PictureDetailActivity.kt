/*
 * Shows one picture's detail page inside a NestedScrollView: a large cover image, a multi-type
 * list of info and comment rows, a comment input and a bottom bar. onCreate binds the views,
 * initializes the presenter, reads the picture id from the intent, builds the list and asks the
 * presenter to load the detail. The presenter then fills the UI through the PictureDetailView
 * callbacks, such as showDetail, showLoading, showLikeCount and showShareMenu. Row taps, menu
 * dialogs and load-more are all forwarded to the presenter's comment presenter. The list takes its
 * items from the presenter's sectioned items. Nested scrolling of the list is turned off, so the
 * outer scroll view's position drives toolbar styling, keyboard hiding and paging.
 */
package com.lorrenia.quasato.lofter.detail.activity

import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.PictureShareManager
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.LogRecorder
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.CommentActionListener
import com.lorrenia.quasato.comment.bean.CommentClosedBean
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.comment.bean.CommentTitleBean
import com.lorrenia.quasato.comment.bean.HotCommentTitleBean
import com.lorrenia.quasato.comment.input.CommentInputPresenter
import com.lorrenia.quasato.comment.input.view.InputView
import com.lorrenia.quasato.comment.viewbinder.CommentClosedViewBinder
import com.lorrenia.quasato.comment.viewbinder.CommentItemViewBinder
import com.lorrenia.quasato.comment.viewbinder.CommentTitleViewBinder
import com.lorrenia.quasato.comment.viewbinder.HotCommentTitleViewBinder
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.general.helper.DialogHelper
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.lofter.detail.component.PictureDetailInfoBinder
import com.lorrenia.quasato.lofter.detail.holder.IntHolder
import com.lorrenia.quasato.lofter.detail.impl.PictureDetailPresenterImpl
import com.lorrenia.quasato.lofter.detail.model.PictureDetailInfoBean
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel
import com.lorrenia.quasato.lofter.detail.presenter.PictureDetailPresenter
import com.lorrenia.quasato.lofter.detail.presenter.PictureDetailView
import com.lorrenia.quasato.playdetail.view.PlayDetailBottomBar
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * 动态详情界面
 */
class PictureDetailActivity : BaseMvpActivity<PictureDetailPresenter, PictureDetailView>(), PictureDetailView {

    /**
     * Each view comes from the bindView delegate when it is first read, and every use in this
     * class comes after setContentView in onCreate.
     */
    private val mToolbar: RelativeLayout by bindView(R.id.toolbar)
    private val mCoverIv: ImageView by bindView(R.id.cover_iv)
    private val mScrollView: NestedScrollView by bindView(R.id.nsv)
    private val mToolbarFinishIv: ImageView by bindView(R.id.picture_detail_toolbar_finish_iv)
    private val mToolbarMoreIv: ImageView by bindView(R.id.picture_detail_more_iv)
    private val mInputCommentView: InputView by bindView(R.id.input_view)
    private val mToolbarCoverIv: ImageView by bindView(R.id.picture_detail_toolbar_cover_iv)
    private val mBottomBar: PlayDetailBottomBar by bindView(R.id.picture_detail_bottom_bar)
    private val mRecyclerView: TypeRecyclerView by bindView(R.id.picture_type_recycler_view)

    /**
     * Both are created in setupRecyclerView. layoutManager is also read by the scroll listener and
     * by refreshLikeState.
     */
    private var adapter: MultiTypeAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Taken from the "pictureId" extra, or from "imageId" when that extra is missing or empty.
     */
    private var pictureId: String? = null
    private var commentInputPresenter: CommentInputPresenter? = null
    /**
     * Shown at the start of onCreate. It is dismissed by whichever image target finishes first,
     * whether it succeeds or fails, or by showEmpty.
     */
    private val progress by lazy { STProgress(this) }

    /**
     * Set by the input view's soft input listener. It is nullable, so every read falls back to
     * false with ?:.
     */
    private var keyboardVisible: Boolean? = false

    /**
     * Holds the comment menu dialog from showShareMenu until dismissDialog sets it back to null.
     * While it is non-null it is reused as it is.
     */
    private var dialog: AlertDialog? = null
    /**
     * Built with whatever pictureId holds when setupRecyclerView runs.
     */
    private var commentTitleBinder: CommentTitleViewBinder? = null

    override fun createPresenter(): PictureDetailPresenter {
        return PictureDetailPresenterImpl()
    }

    override fun isSwipeBackEnabled() = true

    fun canDragDown() = false

    /**
     * The steps run in this order: layout, then views, then presenter init, then intent data, then
     * list, then event registration, and last the detail load. The load comes last so that its
     * callbacks find the adapter and views already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_detail)
        progress.show(false, true)
        setupViews()
        // The presenter is initialized before the list is built because the binders call into
        // presenter.getCommentPresenter().
        presenter.initialize()
        // This must run before setupRecyclerView, because CommentTitleViewBinder receives
        // pictureId at construction. If the order were reversed, it would get null.
        loadIntentData()
        setupRecyclerView()
        presenter.registerEvents()
        presenter.loadDetail()
    }

    /**
     * Registers one binder per row bean type. Comment rows route clicks, long clicks and likes to
     * the comment presenter. Paging and toolbar styling are driven from the outer scroll view's
     * listener.
     */
    private fun setupRecyclerView() {
        adapter = MultiTypeAdapter().apply {
            register(PictureDetailInfoBean::class.java, PictureDetailInfoBinder())

            register(CommentItemBean::class.java, CommentItemViewBinder(this@PictureDetailActivity, object : CommentActionListener {

                // A long press and a plain click lead to the same onCommentClick handling.
                override fun onItemLongClick(bean: CommentItemBean?) {
                    presenter.getCommentPresenter()?.onCommentClick(bean)
                }

                override fun onItemClick(bean: CommentItemBean?) {
                    presenter.getCommentPresenter()?.onCommentClick(bean)
                }

                override fun onAvatarClick(bean: CommentItemBean?) {
                    // A profile opens only while the activity is alive and the bean has a
                    // non-empty userId. The log bean records this page and its source.
                    if (ActivityHelper.checker.isActivityAlive(this@PictureDetailActivity)) {
                        val logBean = LogRecordBean(pageName, getSourceName(), 0)
                        if (bean != null && !TextUtils.isEmpty(bean.userId)) {
                            ProfileNavigator.openProfile(this@PictureDetailActivity, bean.userId, logBean)
                        }
                    }
                }

                override fun onNameClick(bean: CommentItemBean?) {
                    if (ActivityHelper.checker.isActivityAlive(this@PictureDetailActivity) && bean != null && !TextUtils.isEmpty(bean.userId)) {
                        val logBean = LogRecordBean(pageName, getSourceName(), 0)
                        ProfileNavigator.openProfile(this@PictureDetailActivity, bean.userId, logBean)
                    }
                }

                override fun onLikeClick(bean: CommentItemBean?, position: Int) {
                    presenter.getCommentPresenter()?.onLikeClick(bean, position)
                }
            }
            ))
            register(HotCommentTitleBean::class.java, HotCommentTitleViewBinder())
            commentTitleBinder = CommentTitleViewBinder(pictureId)
            commentTitleBinder?.apply { register(CommentTitleBean::class.java, this) }
            register(CommentClosedBean::class.java, CommentClosedViewBinder())
        }
        mRecyclerView.adapter = adapter
        mRecyclerView.setPullRefreshEnabled(false)
        mRecyclerView.setLoadingMoreEnabled(true)
        layoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = layoutManager as RecyclerView.LayoutManager?
        mRecyclerView.setLoadingListener(object : TypeRecyclerView.LoadingListener {

            override fun onRefresh() {
            }

            override fun onLoadMore() {
                presenter.getCommentPresenter()?.refreshOrLoadMore()
            }
        })

        mScrollView.setOnScrollChangeListener { v: NestedScrollView?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            if (keyboardVisible ?: false && Math.abs(scrollY - oldScrollY) > 10) {
                KeyboardUtils.hideKeyboard(this)
                RxBus.getInstance().post(InputView.InputEvent(0))
            }
            // 加载更多
            if (layoutManager != null) {
                // The bottom is reached when scrollY equals the child's height minus the viewport
                // height. For example, a 2000 px child in a 1200 px viewport gives h = 800, so
                // loading is asked for at scrollY 800.
                val view: View = v!!.getChildAt(0)
                val h = view.measuredHeight - v.measuredHeight
                if (scrollY == h) {
                    mRecyclerView.loadMoreIfNeeded()
                }

            }
            // Half the cover's current height is the threshold. For a 600 px cover it is 300:
            // scrollY 0 gives the top background, 300 or more shows the white toolbar with the
            // small cover, and 1–299 keeps the cover-area style. Before layout the height is 0, so
            // styling is skipped.
            val coverHeight = mCoverIv.height / 2
            if (coverHeight == 0) return@setOnScrollChangeListener
            when {
                scrollY == 0 -> { // 顶部
                    mToolbar.setBackgroundResource(R.drawable.play_detail_top_bar_bg)
                }
                coverHeight <= Math.abs(scrollY) -> { // 滑过封面一半时显示工具栏封面
                    mToolbarCoverIv.visibility = View.VISIBLE

                    mToolbarFinishIv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_arrow_back_black_24dp))
                    mToolbarMoreIv.setImageResource(R.drawable.icon_more_black_selector)
                    mToolbar.setBackgroundColor(resources.getColor(R.color.white))
                }
                else -> { // 封面区域内
                    mToolbarCoverIv.visibility = View.GONE
                    mToolbarFinishIv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_arrow_back_black_24dp))
                    mToolbarMoreIv.setImageResource(R.drawable.icon_more_white_selector)
                    mToolbar.setBackgroundResource(R.drawable.play_detail_top_bar_bg)
                }
            }
        }
        mScrollView.isSmoothScrollingEnabled = true
        // 禁用嵌套滑动
        mRecyclerView.isNestedScrollingEnabled = false
    }

    private fun loadIntentData() {
        pictureId = intent.getStringExtra("pictureId")
        if (pictureId.isNullOrEmpty()) {
            pictureId = intent.getStringExtra("imageId")
        }
        presenter.setPictureId(pictureId)
        // The source falls back to "imagedetail" when none was set.
        presenter.setLogParams(source ?: "imagedetail", pageName)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Attaches the swipe-back handling after creation. This goes with isSwipeBackEnabled
        // returning true.
        com.quavarex.swipeback.SwipeBackManager.getInstance().attach(this, false)
    }

    private fun setupViews() {
        mToolbarFinishIv.setOnClickListener {
            finish()
        }

        mBottomBar.setBottomBarType(1)
        mBottomBar.setCurrentPageName(pageName)
        mToolbarMoreIv.setOnClickListener {
            share()
        }
        mCoverIv.setOnClickListener {
            // While the keyboard is up, the first tap on the cover only closes the input and does
            // not open the image viewer.
            if (keyboardVisible ?: false) {
                mInputCommentView.hideInput()
                return@setOnClickListener
            }
            LogRecorder.getInstance().logClick(pageName, "photos", getSourceName(), null)
            // 跳转到查看大图的界面
            PictureDetailViewActivity.launchWithUrl(this, presenter.getDetailModel()?.pictureModel?.pictureUrl)
        }
        mInputCommentView.apply {
            setSoftInputListener(object : InputView.SoftInputListener {
                override fun onHide() {
                    keyboardVisible = false
                }

                override fun onShow() {
                    keyboardVisible = true
                    mBottomBar.setIsPopEnable(false)
                }
            })

            val btn = createSendButton()
            addSendButton(btn)

            // The input presenter gets its picture id later, in showDetail, once the model is
            // known.
            commentInputPresenter = CommentInputPresenter(this, 1)
            setPresenter(commentInputPresenter)
        }
    }

    override fun showCommentCount(hotCount: Int) {
        mBottomBar.commentViewControl?.updateCommentCount(hotCount)
    }

    /**
     * When loading ends, load-more is finished and the whole list is redrawn, so that rows the
     * presenter added appear.
     */
    override fun showLoading(showLoading: Boolean) {
        mRecyclerView.setLoadingMore(showLoading)
        if (!showLoading) {
            mRecyclerView.finishLoadMore(true)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 动态生成发送按钮
     */
    private fun createSendButton(): ImageView {
        // Builds a 40dp square icon, gravity bottom, that is added to the input view as its send
        // button.
        val btn = ImageView(this).apply {
            setImageResource(R.drawable.send_button_drawable)
        }
        btn.layoutParams = FrameLayout.LayoutParams(DensityUtils.dpToPx(40f), DensityUtils.dpToPx(40f)).apply {
            gravity = Gravity.BOTTOM
        }
        return btn
    }

    /**
     * Gives up, in this order, when there is no network, no detail model or no picture model.
     * Otherwise it opens the share sheet and then requests share info for the picture id.
     */
    private fun share() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error_tips)
            return
        }
        if (presenter.getDetailModel() == null) return
        presenter.getDetailModel()?.let {
            val pictureModel = it.pictureModel ?: return
            val params = PictureShareManager.buildShareParams(pictureModel, it.user)
            ShareHelper4.showPictureShare(supportFragmentManager,
                    isSelf = presenter.getDetailModel()?.user?.userID == UserManager.getCurrentUserId(),
                    isPrivate = presenter.getDetailModel()?.pictureModel?.isPublic != true,
                    currentPageName = pageName, enablePromotion = true,
                    shareParams = params, pictureInfo = presenter.getDetailModel()?.pictureModel)
            presenter.getDetailModel()?.pictureModel?.id?.let { PictureShareManager.fetchShareInfo(it, null) }
        }
    }

    /**
     * Called with the loaded model. It targets the input presenter at this picture, shows the
     * bottom bar, starts comment loading and loads the cover images.
     */
    override fun showDetail(data: PictureDetailModel) {
        commentInputPresenter?.setPictureId(data.pictureModel?.id)
        mBottomBar.setPictureDetailModel(data)
        mBottomBar.visibility = View.VISIBLE
        // Binding the picture loads its hot and its recent comments.
        presenter.getCommentPresenter()?.bindPicture(this, data)
        loadPictureImages(data)
    }

    private fun loadPictureImages(data: PictureDetailModel) {
        // A missing or non-positive height asks for the original size. For example, height 0 gives
        // Target.SIZE_ORIGINAL, while 800 gives a screen-width × 800 target.
        val height = if (data.pictureModel?.height ?: 0 <= 0) Target.SIZE_ORIGINAL else data.pictureModel?.height
                ?: 0
        val targetBackground = object : SimpleTarget<Drawable>(ScreenUtils2.getScreenWidth(), height) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                progress.dismiss()
                mCoverIv.setImageDrawable(resource)
                // Opened with the "action_comment_rank" action, the comment panel is shown once
                // the cover is ready.
                if (TextUtils.equals("action_comment_rank", intent.action)) {
                    mBottomBar.showComment()
                }
            }

            override fun onLoadFailed(placeholder: Drawable?) {
                super.onLoadFailed(placeholder)
                progress.dismiss()
                // The drawable given on failure replaces the cover, and the progress is still
                // dismissed so the page is never left blocked.
                mCoverIv.setImageDrawable(placeholder)
            }
        }

        // A 30dp square copy used for the small toolbar cover that appears once the page is
        // scrolled past half the cover.
        val targetHeader = object : SimpleTarget<Drawable>(DensityUtils.dpToPx(30f), DensityUtils.dpToPx(30f)) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                progress.dismiss()
                mToolbarCoverIv.setImageDrawable(resource)
            }

            override fun onLoadFailed(placeholder: Drawable?) {
                super.onLoadFailed(placeholder)
                progress.dismiss()
                mToolbarCoverIv.setImageDrawable(placeholder)
            }
        }
        // The same URL is loaded twice, once into each target at its own size.
        ImageLoader2.with(this).load(data.pictureModel?.pictureUrl).error(R.drawable.icon_picture_detail_error).into(targetBackground)

        ImageLoader2.with(this).load(data.pictureModel?.pictureUrl).error(R.drawable.icon_picture_detail_error).into(targetHeader)
    }

    /**
     * Adjusts the shown comment count by the value received. −2 lowers it, −1 raises it, 0
     * re-shows it, and any other value is ignored. It updates the first comment title bean when
     * one exists, and otherwise asks the presenter to add a title.
     */
    override fun showLikeCount(likeCount: Int) {
        var commentCount = presenter.getCommentPresenter()?.commentNum
        val recent = presenter.getSectionedItems()?.getItems(recentCommentTag)
        val titles = presenter.getSectionedItems()?.getItems(CommentTitleBean::class.java.name)
        when (likeCount) {
            -2 -> {
                // The count is lowered only when recent comments exist and a count is known,
                // clamped at 0. Otherwise it becomes 0. For example, 5 becomes 4, and 0 stays 0.
                // The result is stored back into commentNum.
                commentCount = if (recent != null && recent.isNotEmpty() && commentCount != null) Math.max(commentCount - 1, 0) else 0
                presenter.getCommentPresenter()?.commentNum = commentCount

                if (titles != null && titles.isNotEmpty()) {
                    (titles[0] as CommentTitleBean).setCommentCount(commentCount)
                } else {
                    presenter.showCommentTitle(commentCount)
                }
            }
            -1 -> if (recent != null && recent.isNotEmpty() && commentCount != null) {
                // The count is raised only when recent comments exist and a count is known, for
                // example from 5 to 6. Otherwise nothing changes.
                val newCount = commentCount + 1
                presenter.getCommentPresenter()?.commentNum = newCount
                if (titles != null && titles.isNotEmpty()) {
                    (titles[0] as CommentTitleBean).setCommentCount(newCount)
                } else {
                    presenter.showCommentTitle(newCount)
                }
            }
            // Uses commentNum when recent comments exist and 0 otherwise, without writing it back.
            0 -> {
                val count = if (recent != null && recent.isNotEmpty()) commentCount else 0
                if (titles != null && titles.isNotEmpty()) {
                    (titles[0] as CommentTitleBean).setCommentCount(count ?: 0)
                } else {
                    presenter.showCommentTitle(count ?: 0)
                }
                // Broadcasts the shown count on RxBus, wrapped in IntHolder.
                RxBus.getInstance().post(IntHolder(count ?: 0))
            }
        }
    }

    /**
     * Closes the comment input whenever the page leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mInputCommentView.hideInput()
    }

    override fun showEmpty() {
        progress.dismiss()
    }

    override fun onDestroy() {
        // The bottom bar's resources are released and the keyboard hidden before the base class
        // tears the activity down.
        mBottomBar.releaseResources()
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }

    /**
     * Builds the menu for the given type. Each menu maps item positions to comment presenter
     * calls, and any item tap then dismisses the dialog. In the first two menus only position 0
     * acts, by deleting the comment.
     */
    private fun createDialog(type: CommentMenuType): AlertDialog? {
        val dialogView = when (type) {
            CommentMenuType.MY_COMMENT_MY_RECORDING -> STBaseDialogView.Builder(this)
                    .setCancelable(false)
                    .setAdapter(DialogItemAdapter(R.array.comment_dialog_with_delete, R.color.comment_dialog_text, this))
                    .setOnItemClickListener { parent, view, position, id ->
                        when (position) {
                            0 -> presenter.getCommentPresenter()?.deleteComment()
                        }
                        dismissDialog()
                    }.build()
            CommentMenuType.MY_COMMENT_OTHER_RECORDING -> STBaseDialogView.Builder(this)
                    .setCancelable(false)
                    .setAdapter(DialogItemAdapter(R.array.comment_dialog_with_delete, R.color.comment_dialog_text, this))
                    .setOnItemClickListener { parent, view, position, id ->
                        when (position) {
                            0 -> presenter.getCommentPresenter()?.deleteComment()
                        }
                        dismissDialog()
                    }.build()
            CommentMenuType.OTHER_COMMENT_MY_RECORDING -> STBaseDialogView.Builder(this)
                    .setCancelable(false)
                    .setAdapter(DialogItemAdapter(R.array.other_comment_dialog_with_delete, R.color.comment_dialog_text, this))
                    .setOnItemClickListener { parent, view, position, id ->
                        when (position) {
                            // This menu maps position 0 to reply, 1 to report and 2 to delete.
                            0 -> presenter.getCommentPresenter()?.replySelectedComment()
                            1 -> presenter.getCommentPresenter()?.reportSelectedComment(0)
                            2 -> presenter.getCommentPresenter()?.deleteComment()
                        }
                        dismissDialog()
                    }.build()
            CommentMenuType.OTHER_COMMENT_OTHER_RECORDING -> STBaseDialogView.Builder(this)
                    .setCancelable(false)
                    .setAdapter(DialogItemAdapter(R.array.comment_dialog_without_delete, R.color.comment_dialog_text, this))
                    .setOnItemClickListener { parent, view, position, id ->
                        when (position) {
                            // This menu has only reply at 0 and report at 1.
                            0 -> presenter.getCommentPresenter()?.replySelectedComment()
                            1 -> presenter.getCommentPresenter()?.reportSelectedComment(0)
                        }
                        dismissDialog()
                    }.build()
            else -> null
        }

        // Wraps the view in a dialog. The cancel listener clears the cached reference through
        // dismissDialog.
        return DialogHelper.createDialog(this, dialogView, true, DialogInterface.OnCancelListener { dismissDialog() })
    }

    override fun getPageName(): String {
        return "imagedetail"
    }

    override fun showShareMenu(menuType: CommentMenuType) {
        // A cached dialog is reused even when a different menuType is passed. A new type takes
        // effect only after dismissDialog has cleared the cache.
        if (dialog == null) dialog = createDialog(menuType)
        if (dialog != null && ActivityHelper.checker.isActivityAlive(this)) {
            dialog?.show()
        }
    }

    override fun isCommentEnabled(): Boolean {
        val manager = mRecyclerView.layoutManager
        // True only while a LinearLayoutManager's first visible row lies before the comment
        // title's position.
        return manager != null && manager is LinearLayoutManager && manager.findFirstVisibleItemPosition() < presenter.getCommentTitlePosition()
    }

    /**
     * Scrolls the outer view to the comment title at cover height plus the title row's top.
     */
    override fun refreshLikeState() {
        val firstPosition = presenter.getCommentTitlePosition()
        if (firstPosition >= 0) {
            // 封面仍为默认高度时取图片高度
            val coverHeight = if (mCoverIv.height == DensityUtils.dpToPx(300f)) {
                presenter.getDetailModel()?.pictureModel?.height ?: DensityUtils.dpToPx(300f)
            } else {
                mCoverIv.height
            }
            val offsetLayout: Int = layoutManager?.findViewByPosition(firstPosition)?.top ?: DensityUtils.dpToPx(460f)
            mScrollView.scrollY = coverHeight + offsetLayout
        }
    }

    /**
     * Dismisses the dialog only if it is showing, but always clears the reference so that the next
     * showShareMenu builds a fresh one.
     */
    private fun dismissDialog() {
        if (dialog != null) {
            if (dialog?.isShowing ?: false) {
                dialog?.dismiss()
            }
            dialog = null
        }
    }

    override fun showError() {
        // Reloads every item from the presenter's sectioned items and redraws the whole list.
        adapter?.setItems(presenter.getSectionedItems()?.items)
        adapter?.notifyDataSetChanged()
    }

    override fun onCommentSent(position: Int) {
        // Reloads the items but redraws only the row at position.
        adapter?.setItems(presenter.getSectionedItems()?.items)
        adapter?.notifyItemChanged(position)
    }

    override fun finish() {
        super.finish()
        // Every exit, including closePage and the toolbar back icon, passes through here and so
        // gets the slide-down animation.
        overridePendingTransition(R.anim.slide_down_anim_in, R.anim.slide_down_anim_out)
    }

    override fun closePage() {
        finish()
    }

    /**
     * Each value selects one menu layout in createDialog.
     */
    enum class CommentMenuType {
        MY_COMMENT_MY_RECORDING,
        MY_COMMENT_OTHER_RECORDING,
        OTHER_COMMENT_MY_RECORDING,
        OTHER_COMMENT_OTHER_RECORDING
    }

    companion object {
        /**
         * The class name with a suffix gives section keys that stay apart from each other and from
         * the plain CommentTitleBean class-name key used for titles.
         */
        val hotCommentTag = CommentItemBean::class.java.name + "hot_comment"
        val recentCommentTag = CommentItemBean::class.java.name + "recent_comment"

        @JvmStatic
        fun launch(context: Context, pictureId: String) {
            val intent = Intent(context, PictureDetailActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("pictureId", pictureId)
            context.startActivity(intent)
        }
    }
}
