/*
 * A full-screen pager previews family album photos. showPhotos has to run before the view is
 * created, because it stores the list, album id, start index and album name that onViewCreated and
 * setupViewPager read later. Moving to the last page asks the presenter for more photos, which
 * arrive through setPhotos and are added to the adapter. The top and bottom bars show the
 * uploader, the date and the download and delete buttons for the page on screen. A tap, an opening
 * swipe of SwipeLayout, or deleting the last photo removes the fragment with a fragment
 * transaction.
 */
package com.lorrenia.quasato.familylib.ui

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorrenia.common.view.SwipeLayout
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.photoalbum.internal.view.ImageViewTouch
import com.lorrenia.quasato.familyinterface.FamilyRouter
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter.FamilyPhotoPreviewPagerAdapter
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter.FamilyPhotoModel
import com.lorrenia.quasato.familylib.base.FamilyAlbumView2
import com.lorrenia.quasato.familylib.base.FamilyPresenter
import com.lorrenia.quasato.familylib.presenter.FamilyAlbumPresenter3
import com.lorrenia.quasato.general.utils.DialogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * The fragment is both the MVP view and the click listener, so presenter callbacks and every bar
 * button lead back into this class.
 */
class FamilyPhotoPreviewFragment : MvpPageFragment<FamilyPresenter<FamilyAlbumView2>, FamilyAlbumView2>(), View.OnClickListener, FamilyAlbumView2 {

    private val downloadView: ImageView by bindView(R.id.download)
    private val deleteView: ImageView by bindView(R.id.delete)
    private val avatarView: AvatarView by bindView(R.id.avatar)
    private val tvUsernameView: TextView by bindView(R.id.tv_username)
    private val albumNameView: TextView by bindView(R.id.album_name)
    private val photoDateView: TextView by bindView(R.id.photo_upload_date)
    private val topBarView: View by bindView(R.id.cl_top_bar)
    private val bottomBarView: View by bindView(R.id.cl_bottom_bar)
    private val progressBarView: ProgressBar by bindView(R.id.loading_view)
    private val viewPagerView: ViewPager by bindView(R.id.viewpager)
    private val swipeLayoutView: SwipeLayout by bindView(R.id.swipableLayout)
    /**
     * The adapter is created lazily and is public, so showPhotos can fill it before the ViewPager
     * exists.
     */
    val adapter: FamilyPhotoPreviewPagerAdapter by lazy {
        FamilyPhotoPreviewPagerAdapter()
    }

    /**
     * This value only picks the first page shown; after that the current photo is always read from
     * viewPagerView.currentItem.
     */
    private var currentIndex = 0
    private var albumName : String? = null
    /**
     * This flag blocks a second download while one is running. It is set before the IO work starts
     * and cleared in both the success and the error callback.
     */
    private var downloading = false

    fun showPhotos(header: List<FamilyPhotoModel>?, albumId: String?, model: FamilyPhotoModel, albumName: String?){
        adapter.setPhotos(header)
        presenter.setAlbumId(albumId)
        // indexOf returns -1 when the model is not in the list, and a null list gives 0 through
        // the elvis. Math.max clamps the result, so a missing model opens at page 0 instead of -1.
        currentIndex = Math.max(header?.indexOf(model)?:0, 0)
        this.albumName = albumName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deleteView.setOnClickListener(this)
        downloadView.setOnClickListener(this)
        avatarView.setOnClickListener(this)
        tvUsernameView.setOnClickListener(this)

        topBarView.setOnClickListener(this)
        bottomBarView.setOnClickListener(this)

        // albumName is only read here, so a showPhotos call made after the view exists never
        // updates this label.
        albumNameView.text = if (albumName.isNullOrEmpty()) "" else albumName

        setupViewPager()
        swipeLayoutView.setOnLayoutSwipeListener(object : SwipeLayout.OnLayoutSwipeListener{
            // Closing the SwipeLayout feeds 65 and opening it feeds 74. Nothing in this listener
            // sends 2.
            override fun onClosed(direction: Int) = onScaleStateChanged(65)

            override fun onOpened(direction: Int) = onScaleStateChanged(74)

            fun onSwipeStateChanged(state: Int) {
                if (activity == null) return
            }

            fun onScaleStateChanged(scaleState: Int) {
                // The activity check keeps a late callback from touching views or the fragment
                // manager after the fragment is detached.
                if (activity == null) return
                // 2 hides the bars, 65 shows them again, 74 closes the preview
                when(scaleState){
                    2 -> {
                        topBarView.visibility = View.GONE
                        bottomBarView.visibility = View.GONE
                    }
                    65 -> {
                        topBarView.visibility = View.VISIBLE
                        bottomBarView.visibility = View.VISIBLE
                    }
                    74 -> {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state, where a plain commit would throw.
                        val transaction = fragmentManager?.beginTransaction()
                        transaction?.apply {
                            remove(this@FamilyPhotoPreviewFragment)
                            commitAllowingStateLoss()
                        }
                    }
                }
            }

        })
    }

    private fun setupViewPager() {

        // The adapter is attached before currentItem is set, so the start index points at a real
        // page.
        viewPagerView.adapter = adapter
        viewPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                bindPhotoInfo(adapter.getPhoto(position))
                // Reaching the last page, for example position 19 of 20, calls loadNextPage.
                // Coming back to that page before more photos arrive calls it again.
                if (position == adapter.count -1){
                    presenter.loadNextPage()
                }
            }
        })
        viewPagerView.currentItem = currentIndex
        // Setting currentItem in code does not reliably trigger onPageSelected for the first page,
        // so the bars are bound here directly.
        bindPhotoInfo(adapter.getPhoto(currentIndex))

        adapter.setOnSingleTapListener(object : ImageViewTouch.OnSingleTapListener{
            override fun onSingleTap() {
                val transaction = fragmentManager?.beginTransaction()
                transaction?.apply {
                    setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    remove(this@FamilyPhotoPreviewFragment)
                    commitAllowingStateLoss()
                }
            }
        })
        adapter.setOnSwipeListener(object : ImageViewTouch.OnSwipeListener{
            override fun onSwipe(right: Boolean) {
                // isAdded stops a swipe that arrives after detach from driving the SwipeLayout.
                if (!isAdded) return
                if (right){
                    swipeLayoutView.open()
                }else{
                    swipeLayoutView.close()
                }
            }
        })
    }

    /**
     * A null photo clears the username and hides both buttons. The date label is only written when
     * a timestamp exists, so otherwise it keeps the previous photo's date.
     */
    fun bindPhotoInfo(photo: FamilyPhotoModel?){
        avatarView.load(photo?.user?.avatar)
        tvUsernameView.text = photo?.user?.stageName ?: ""
        if (photo?.url.isNullOrBlank()){
            downloadView.visibility = View.INVISIBLE
        }else{
            downloadView.visibility = View.VISIBLE
        }
        // The delete button appears only when the model's selected flag is exactly true; null
        // counts as false.
        if (photo?.selected == true){
            deleteView.visibility = View.VISIBLE
        }else{
            deleteView.visibility = View.INVISIBLE
        }
        photo?.timestamp?.let { photoDateView.text = DateUtils2.formatLocal(it, "yyyy-MM-dd") }
    }

    override fun createPresenter(): FamilyPresenter<FamilyAlbumView2> {
        return FamilyAlbumPresenter3()
    }

    override fun deletePhoto(photo: FamilyPhotoModel) {
        // deleting the photo at the last position just closes the preview
        if (adapter.indexOf(photo) == adapter.count - 1){
            val transaction = fragmentManager?.beginTransaction()
            transaction?.apply {
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                remove(this@FamilyPhotoPreviewFragment)
                commitAllowingStateLoss()
            }
            return
        }
        // After removal the bars are bound from the pager's current item, not from the removed
        // photo's old index.
        adapter.removePhoto(photo)
        // If the list is empty after removal, the fragment removes itself with the same fade used
        // for a tap.
        if (adapter.count == 0){
            val transaction = fragmentManager?.beginTransaction()
            transaction?.apply {
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                remove(this@FamilyPhotoPreviewFragment)
                commitAllowingStateLoss()
            }
        }else{
            bindPhotoInfo(adapter.getPhoto(viewPagerView.currentItem))
        }
    }

    override fun hideProgress() {
        progressBarView.visibility = View.GONE
    }

    override fun showProgress() {
        progressBarView.visibility = View.VISIBLE
    }

    /**
     * Photos from the presenter are passed to addPhotos on the existing adapter, not swapped in as
     * a new list.
     */
    override fun setPhotos(list: MutableList<FamilyPhotoModel>?) {
        adapter.addPhotos(list)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.download -> {
                downloadPhoto()
            }
            R.id.delete -> {
                confirmDelete()
            }
            R.id.avatar, R.id.tv_username -> {
                // The profile link is built from the user of the photo on screen. When the photo
                // or user is missing, null is passed to the link builder.
                UrlRouter.openUrlForResult(activity!!, DeepLinks.BUILDER.getProfileInfoUrl(getCurrentPhoto()?.user?.userID))
            }
        }
    }

    private fun confirmDelete(){
        // The dialog is only built when ActivityHelper reports the activity as alive.
        if (!ActivityHelper.checker.isActivityAlive(activity)) return
        // The delete button reads getCurrentPhoto when it is pressed, not when the dialog opens.
        // The cancel button only dismisses.
        val dialog = DialogUtils.createDialog(context, "",
                ResourceUtils.getString(R.string.family_album_delete_photo_confirm),
                ResourceUtils.getString(R.string.album_delete), {
            _, _ ->
            presenter.deletePhoto(getCurrentPhoto())
        },
                ResourceUtils.getString(R.string.CANCEL),{
            _, _ ->
        })
        dialog?.show()
    }

    /**
     * This returns the adapter's photo at the pager's current position, so it follows swipes and
     * deletions.
     */
    private fun getCurrentPhoto(): FamilyPhotoModel?{
        return adapter.getPhoto(viewPagerView.currentItem)
    }
    @SuppressLint("CheckResult")
    private fun downloadPhoto(){
        val photo = getCurrentPhoto()

        if (photo != null) {
            // A second tap while a download is running returns without a toast.
            if (downloading) return
            // The process-wide current activity from StateManager is used here instead of the
            // fragment's own activity. When there is none, nothing happens.
            val activity = StateManager.getInstance().currentActivity ?: return
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                showToastResId(R.string.network_error_tips)
                return
            }
            // The storage permission is requested on every tap. If it is denied, or the photo has
            // no url, nothing happens and no message is shown.
            addDisposable(com.tbruyelle.rxpermissions2.RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            val url = photo.url
                            if (url != null) {
                                downloading = true
                                showToastResId(R.string.download)

                                // The download runs inside map on the IO scheduler, and the result
                                // is handled on the main thread.
                                addDisposable(io.reactivex.Observable.just(url).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .map {
                                            val user = photo.user
                                            var title = FamilyRouter.downloadPicture(url,
                                                    if (user?.stageName == null) "" else ("@" + user.stageName), photo.title)
                                            // A null title is replaced with an empty string
                                            // because RxJava 2 does not allow map to emit null.
                                            if (title == null) {
                                                title = ""
                                            }
                                            title
                                        }.observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(Consumer<String> {
                                            // The flag is cleared before the toast, so another
                                            // download can start as soon as this one finishes.
                                            downloading = false
                                            showToastResId(R.string.photo_download_success)
                                        }, Consumer<Throwable> {
                                    downloading = false
                                    showToastResId(R.string.download_failed)
                                }))
                            }
                        }
                    })
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
