/*
 * Shows one family album's detail page: a collapsing header with cover, name, owner, visibility
 * and description, above a three-column grid of photos and pending uploads. The presenter is built
 * with the host activity's intent and does the loading. It calls back through showAlbumDetail,
 * setItems, addItem, stopRefreshing and closePage, and the fragment keeps the latest detail bean
 * for its menus and links. A refresh starts when the page becomes visible or is pulled down, and
 * the next page loads when scrolling stops near the end of a grid whose last row is a load-more
 * marker. Tapping a photo opens a preview over the activity content, and the add button asks for
 * storage access, opens a picker and passes the chosen photos to the presenter for upload.
 */
package com.lorrenia.quasato.familylib.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.FixAppBarLayoutBounceBehavior
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.PhotoPicker
import com.lorrenia.photoalbum.engine.impl.ImageLoaderImpl as ImageEngine
import com.lorrenia.photoalbum.filter.ImageSizeFilter
import com.lorrenia.quasato.familylib.FamilyAlbumBuildAndEditActivity
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter
import com.lorrenia.quasato.familylib.adapter2.PhotoUploadAdapter
import com.lorrenia.quasato.familylib.base.BaseFamilyAlbumPresenter as FamilyAlbumPresenter
import com.lorrenia.quasato.familylib.base.FamilyAlbumView
import com.lorrenia.quasato.familylib.bean.FamilyAlbumDetailBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumInfo
import com.lorrenia.quasato.familylib.model.FamilyAlbumPhotoUploadModel
import com.lorrenia.quasato.familylib.presenter.FamilyAlbumPresenter2
import com.lorrenia.quasato.general.comment.ReadMoreTextView
import com.lorrenia.quasato.general.utils.DialogUtils
import java.util.EnumSet

/**
 * Acts as its own click, refresh, header-offset and photo-tap listener, so every listener
 * registered in onViewCreated routes back into this class.
 */
class FamilyAlbumDetailFragment() : MvpPageFragment<FamilyAlbumPresenter, FamilyAlbumView>(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener, LogSource, FamilyAlbumPhotoAdapter.PhotoClickListener, FamilyAlbumView {

    private var appBarOffset: Int = 0
    /**
     * Last bean given to showAlbumDetail; the edit menu, the owner profile link and the photo
     * preview title read it, and each sees null fields until the first detail arrives.
     */
    private var albumDetail: FamilyAlbumDetailBean? = null
    /**
     * Holds the grid rows; span sizing, cell gaps, the load-more check and the photo preview all
     * read its items list.
     */
    private val adapter = com.quavarex.lego.c_2()
    /**
     * Forwards the actions of an upload row to the presenter: resend refreshes the uploads, delete
     * cancels them.
     */
    private val actionListener = object : PhotoUploadAdapter.OnPhotoUploadListener {
        override fun onResend() {
            pagePresenter.refreshUploads()
        }

        override fun onDelete() {
            pagePresenter.cancelUpload()
        }
    }

    /**
     * The presenter from createPresenter.
     */
    private val pagePresenter: FamilyAlbumPresenter
        get() = presenter

    private val lytRefresh: SwipeRefreshLayout by bindView(R.id.lyt_refresh)
    private val lytTitle: ViewGroup by bindView(R.id.lyt_title)
    private val txTitle: TextView by bindView(R.id.txt_title)
    private val imbBack: ImageButton by bindView(R.id.imb_back)
    private val imbMore: ImageButton by bindView(R.id.imb_more)
    private val imbMoreWhite: ImageButton by bindView(R.id.imb_more_white)
    private val vewLine: View by bindView(R.id.vew_line)
    private val coverHeader: ImageView by bindView(R.id.header_background)
    private val avOwner: ImageView by bindView(R.id.avatar_owner)
    private val txAmount: TextView by bindView(R.id.txt_photos_amount)
    private val txAlbumName: TextView by bindView(R.id.txt_album_name)
    private val txOwnerName: TextView by bindView(R.id.txt_owner_name)
    private val txAlbumVisible: TextView by bindView(R.id.txt_album_visible)
    private val icAlbumVisible: ImageView by bindView(R.id.icon_album_visible)
    private val txDescription: ReadMoreTextView by bindView(R.id.txt_desc)
    private val addPhoto: View by bindView(R.id.add_photo)
    private val lytHeader: AppBarLayout by bindView(R.id.lyt_header)

    private val rccContent: RecyclerView by bindView(R.id.rcc_content)

    override fun createPresenter(): FamilyAlbumPresenter {
        return providePresenter()
    }

    override fun getCurrentPageName(): String {
        // Uses the host's page name when the host is a BaseActivity, otherwise this class's name.
        return (activity as? BaseActivity)?.getCurrentPageName() ?: this.javaClass.name
    }

    override fun getSourceName(): String {
        return (activity as? BaseActivity)?.getSourceName() ?: ""
    }

    fun providePresenter(): FamilyAlbumPresenter {
        // Hands the presenter the host activity's intent, which is null if the fragment is not
        // attached yet.
        return FamilyAlbumPresenter2().apply {
            setIntent(this@FamilyAlbumDetailFragment.activity?.intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the adapter the photo, upload, header and footer components before any view
        // exists, so the grid set up in onViewCreated has them ready.
        adapter.a(FamilyAlbumPhotoAdapter(this))
        adapter.a(PhotoUploadAdapter(actionListener))
        adapter.a(CommonHeaderComponent())
        adapter.a(CommonFooterComponent())
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_album_detail, container, false)
    }

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lytRefresh.setColorSchemeResources(R.color.control_tray_control)
        // The refresh spinner travels from the top bar's top padding down to 94dp.
        lytRefresh.setProgressViewOffset(false,
                resources.getDimensionPixelSize(R.dimen.top_bar_padding_top),
                ResourceUtils.dpToPx(94))
        lytRefresh.setOnRefreshListener(this)
        imbBack.setOnClickListener(this)
        imbMore.setOnClickListener(this)
        txOwnerName.setOnClickListener(this)
        avOwner.setOnClickListener(this)
        addPhoto.setOnClickListener(this)
        // Feeds onOffsetChanged, which fades the title bar and turns pull-to-refresh on or off.
        lytHeader.addOnOffsetChangedListener(this)
        (lytHeader.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior?.let { behavior ->
            if (behavior is FixAppBarLayoutBounceBehavior) {
                // canDrag always returns true, so a drag on the header itself can still collapse
                // or expand it.
                behavior.setDragCallback(AlwaysDragCallback())
            }
        }

        val layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        // Load-more, no-more-data and upload rows fill the full width of 3 spans; each photo takes
        // 1 span, giving three photos per row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    adapter.items[position] is CommonHeaderComponent.LoadMoreItem ||
                            adapter.items[position] is CommonFooterComponent.NoMoreDataItem ||
                            adapter.items[position] is FamilyAlbumPhotoUploadModel -> 3
                    else -> 1
                }
            }
        }
        rccContent.layoutManager = layoutManager
        rccContent.itemAnimator = com.quavarex.lego.util.b_2()
        rccContent.adapter = adapter
        // 1px gaps between the grid cells, mirrored for right-to-left layouts
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect,
                                        view: View,
                                        parent: RecyclerView,
                                        state: RecyclerView.State) {
                val baseBean = 0
                // When the first item is a photo, the position is shifted by one so that position
                // % 3 gives the column: adapter positions 0, 1 and 2 become 1, 2 and 3, so
                // remainder 1 is the left column (gap on its right), 2 the middle (gaps on both
                // sides) and 0 the right column (gap on its left).
                val position = parent.getChildAdapterPosition(view) + if (adapter.items[baseBean] is FamilyAlbumPhotoAdapter.FamilyPhotoModel) 1 else 0
                outRect.set(0, 1, 0, 1)
                when (position % 3) {
                    1 -> outRect.right = 1
                    0 -> outRect.left = 1
                    else -> {
                        outRect.left = 1
                        outRect.right = 1
                    }
                }
                if (ResourceUtils.isRtl()) {
                    val temp = outRect.left
                    outRect.left = outRect.right
                    outRect.right = temp
                }
            }
        }
        rccContent.addItemDecoration(itemDecoration)
        // The load-more check runs only once scrolling comes to rest, not on every scroll frame.
        rccContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreIfNeeded()
                }
            }
        })

    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // A refresh runs each time the page comes back into view, so edits made elsewhere, such as
        // on the edit screen, show up on return.
        if (visible) {
            pagePresenter.refresh()
        }
    }

    override fun onRefresh() {
        pagePresenter.refresh()
    }

    fun onBackPressed() {
        // Child fragments are popped one at a time before the activity is finished.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imb_more -> showMoreMenu()
            R.id.imb_back -> activity?.finish()
            R.id.add_photo -> pickPhotos()
            R.id.avatar_owner,
            R.id.txt_owner_name -> {
                // Opens the creator's profile; before the detail has loaded the user ID passed is
                // null.
                UrlRouter.openUrlForResult(activity!!, DeepLinks.BUILDER.getProfileInfoUrl(albumDetail?.creator?.userID))
            }
        }
    }

    private fun showMoreMenu() {
        val menus = ResourceUtils.getStringArray(R.array.family_album_detail)
        val menuDialog = DialogUtils.showItemsDialog(context, null, menus, DialogInterface.OnClickListener { _, which ->
            when (which) {
                // Item 0 opens the edit screen with the album's current values; nothing happens
                // while the presenter has no album ID.
                0 -> {
                    pagePresenter.albumId?.let { albumId ->
                        FamilyAlbumBuildAndEditActivity.start(context, FamilyAlbumInfo(albumId, albumDetail?.name, albumDetail?.description, "", albumDetail?.visibility, albumDetail?.count))
                    }
                }
                // Item 1 asks for confirmation before deleting.
                1 -> {
                    showDeleteConfirm()
                }
            }
        }, null)
        // The dialog is shown only while the context is still active.
        if (ActivityUtils.isContextActive(context) && menuDialog != null) {
            menuDialog.show()
        }
    }

    private fun showDeleteConfirm() {
        // The confirm dialog is built only for a living activity; Cancel uses the listener that
        // does nothing.
        if (ActivityHelper.checker.isActivityAlive(activity)) {
            val dialog = DialogUtils.showConfirmDialog(context, "", ResourceUtils.getString(R.string.family_album_delete_confirm_dialog), ResourceUtils.getString(R.string.album_delete), DialogInterface.OnClickListener { _, _ ->
                pagePresenter.deleteAlbum()
            }, ResourceUtils.getString(R.string.CANCEL), NoOpClickListener, null)
            dialog?.show()
        }
    }

    override fun onOffsetChanged(appBar: AppBarLayout,
                                 offset: Int) {
        this.appBarOffset = offset
        // Pull-to-refresh works only while the header is fully expanded (offset 0). Offsets turn
        // negative as the header collapses.
        lytRefresh.setEnabled(offset == 0)
        // The collapse ratio is the scrolled distance over half the screen height minus the top
        // bar height. With a 2000px screen and a 100px bar the divisor is 900, so an offset of
        // -630 gives 0.7.
        val ratio = Math.abs(offset / ((ScreenUtils.getScreenHeight() / 2 - ResourceUtils.getDimension(R.dimen.top_bar_height))))
        // The title bar fades in with the ratio, capped at fully opaque.
        lytTitle.alpha = Math.min(ratio, 1f)
        // Below 0.7 the header counts as expanded: transparent status bar and no divider line.
        // From 0.7 up, the status bar is white and the line shows.
        if (ratio < 0.7) {
            setHeaderExpanded(true)
            vewLine.visibility = View.GONE
        } else {
            setHeaderExpanded(false)
            vewLine.visibility = View.VISIBLE
        }

    }

    /** The status bar lies over the album's cover while the header is expanded, above the title bar once collapsed. */
    private fun setHeaderExpanded(expanded: Boolean) {
        activity?.window?.statusBarColor = if (expanded) android.graphics.Color.TRANSPARENT else android.graphics.Color.WHITE
    }

    private fun loadMoreIfNeeded() {
        if (shouldLoadMore()) pagePresenter.loadMore()
    }

    private fun shouldLoadMore(): Boolean {
        val lastVisiblePosition = findLastVisiblePosition()
        val totalCount = adapter.items.size
        // Checks only when the last visible position is within the last three items. With 30
        // items, positions 27 to 29 qualify.
        if (lastVisiblePosition >= 0 && lastVisiblePosition >= totalCount - 3) {
            // More is requested only when the final row is a load-more marker, so an end-of-data
            // footer or an upload row at the end stops further loading.
            adapter.items.getOrNull(adapter.items.lastIndex).let { item ->
                if (item is CommonHeaderComponent.LoadMoreItem) {
                    return true
                }
            }
        }
        return false
    }

    private fun findLastVisiblePosition(): Int {
        val layoutManager = rccContent.layoutManager
        // The grid's GridLayoutManager is a LinearLayoutManager, so this branch applies. Any other
        // manager yields -1, which makes shouldLoadMore return false.
        return if (layoutManager is LinearLayoutManager) {
            layoutManager.findLastVisibleItemPosition()
        } else {
            -1
        }
    }

    internal class AlwaysDragCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return true
        }
    }

    override fun showToast(message: String) {
        com.lorrenia.framework.utils.showToast(message)
    }

    override fun showAlbumDetail(bean: FamilyAlbumDetailBean?) {
        this.albumDetail = bean

        // Uses the first photo's thumbnail as the cover, cropped to fill. The placeholder is used
        // when the chain yields null, for example with no items or no thumb.
        albumDetail?.items?.firstOrNull()?.thumb?.let {
            ImageLoader2.with(this).load(it).centerCrop().dontAnimate().into(coverHeader)
        } ?: coverHeader.setImageResource(R.drawable.trend_song_cover_place_holder)
        // A missing count is shown as 0 photos.
        txAmount.text = ResourceUtils.getString(R.string.family_album_photos_amount, albumDetail?.count ?: 0)
        txAlbumName.text = albumDetail?.name
        if (ResourceUtils.isRtl()) {
            // Text direction follows the app's layout direction rather than the characters of the
            // album name.
            txAlbumName.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            txAlbumName.textDirection = View.TEXT_DIRECTION_LTR
        }
        txTitle.text = albumDetail?.name
        txOwnerName.text = albumDetail?.creator?.stageName
        bindVisibility(albumDetail?.visibility)
        // A null or whitespace-only description hides the field. Otherwise each new detail starts
        // it collapsed and lays it out again for the new text.
        if (albumDetail?.description.isNullOrBlank()) {
            txDescription.visibility = View.GONE
        } else {
            txDescription.text = albumDetail?.description
            txDescription.visibility = View.VISIBLE
            txDescription.setIsExpanded(false)
            txDescription.requestLayout()
        }
        // Users who can upload see the add button. The grid then gets 50dp of bottom padding so
        // the last row can scroll clear of the button.
        if (albumDetail?.canUpload == true) {
            addPhoto.visibility = View.VISIBLE
            rccContent.setPadding(0, 0, 0, ResourceUtils.dpToPx(50))
        } else {
            addPhoto.visibility = View.INVISIBLE
            rccContent.setPadding(0, 0, 0, 0)
        }
        // Both the dark and the white more buttons follow the same modify permission.
        if (albumDetail?.canModify == true) {
            imbMore.visibility = View.VISIBLE
            imbMoreWhite.visibility = View.VISIBLE
        } else {
            imbMore.visibility = View.INVISIBLE
            imbMoreWhite.visibility = View.INVISIBLE
        }
    }

    /**
     * Visibility values other than the two known constants, including null, are shown as visible
     * to everyone.
     */
    private fun bindVisibility(visibility: String?) {
        if (visibility == FamilyAlbumInfo.VISIBLE_TO_EVERYONE) {
            icAlbumVisible.setImageResource(R.drawable.icon_visible_everyone)
            txAlbumVisible.text = ResourceUtils.getString(R.string.familylib_family_album_visible_to_everyone)
        } else if (visibility == FamilyAlbumInfo.VISIBLE_TO_MEMBERS) {
            icAlbumVisible.setImageResource(R.drawable.icon_visible_members)
            txAlbumVisible.text = ResourceUtils.getString(R.string.familylib_family_album_visible_to_members)
        } else {
            icAlbumVisible.setImageResource(R.drawable.icon_visible_everyone)
            txAlbumVisible.text = ResourceUtils.getString(R.string.familylib_family_album_visible_to_everyone)
        }
    }

    override fun getHandler(): Handler? {
        // Gives the presenter the grid's handler, which Android returns as null while the view is
        // not attached.
        return rccContent.handler
    }

    override fun addItem(model: Any) {
        // Each added row can put a load-more marker at the end, so the check runs again right
        // away.
        adapter.a(model)
        loadMoreIfNeeded()
    }

    override fun setItems(models: List<Any>,
                          isRefresh: Boolean) {
        // The whole list is replaced and redrawn at once.
        adapter.b(models)
        adapter.notifyDataSetChanged()
        // The check is delayed by 100ms so the grid can lay out the new rows before the last
        // visible position is read.
        rccContent.postDelayed({ loadMoreIfNeeded() }, 100)
    }

    override fun stopRefreshing() {
        lytRefresh.isRefreshing = false
    }

    override fun closePage() {
        activity?.finish()
    }

    override fun onPhotoClick(model: FamilyAlbumPhotoAdapter.FamilyPhotoModel) {
        val fragment: FamilyPhotoPreviewFragment = FamilyPhotoPreviewFragment()
        // The preview gets only the photo rows, in grid order, plus the cursor for the next page
        // so it can keep paging past the loaded photos.
        val items = adapter.items.filterIsInstance<FamilyAlbumPhotoAdapter.FamilyPhotoModel>()
        val nextCursor = pagePresenter.getNextCursor()
        fragment.showPhotos(items, nextCursor, model, albumDetail?.name)
        // Any earlier preview with the same tag is removed in the same transaction, so at most one
        // preview sits over the activity content.
        fragmentManager?.beginTransaction()?.let { transaction ->
            fragmentManager?.findFragmentByTag(FamilyPhotoPreviewFragment::class.java.simpleName)?.let { last ->
                transaction.remove(last)
            }
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            transaction.add(android.R.id.content, fragment, FamilyPhotoPreviewFragment::class.java.simpleName)
            transaction.commit()
        }
    }

    private fun pickPhotos() {
        // The subscription is registered through addDisposable. It opens the picker only when read
        // access to storage is granted.
        addDisposable(com.tbruyelle.rxpermissions2.RxPermissions(activity!!).requestEach(android.Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { permission ->
            if (permission.granted) {
                val mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF)
                PhotoPicker.from(this)
                        .mimeTypes(mimeTypes)
                        .countable(true)
                        .autoHideToolbar(true)
                        .spanCount(4)
                        .theme(R.style.family_QuasaToAlbumStyle)
                        .thumbnailScale(0.5f)
                        .addFilter(ImageSizeFilter(20 * 1024 * 1024, ResourceUtils.getString(R.string.family_photo_too_large, "20M")))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .imageEngine(ImageEngine())
                        .showSingleMediaType(false)
                        .maxSelectable(9)
                        .forResult(1)
                EventLogger.getInstance().logEvent("gallery", "page_open", "activity", StateManager.getInstance().currentPage, null)
            } else if (!permission.shouldShowRequestPermissionRationale) {
                LocationPermissionUtils.requestPermission(activity!!, 0)
            }
        })
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the picker's request code 1 starts an upload. Any other
        // request or a cancelled pick is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                PhotoPicker.obtainResult(data?.extras).let { list ->
                    pagePresenter.uploadPhotos(list)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Cancel listener for the delete confirmation; it adds nothing when the dialog is dismissed.
     */
    internal object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }
}
