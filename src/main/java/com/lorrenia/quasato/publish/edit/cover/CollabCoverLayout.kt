/*
 * Shows a collaboration cover as two images: the starting recording's cover on the left and this
 * recording's cover on the right. It can also merge both into one saved JPEG. setData fills each
 * side from a path already in the record or from a cover request, and falls back to bundled or
 * record covers when a request does not succeed. The right side keeps a current path and a restore
 * path; showPhotoCover swaps in a picked photo, restoreOldCover returns to the restore path, and
 * each flips which pick icon shows. getCoverPath reads both current paths, so it should run after
 * the covers are set.
 */
package com.lorrenia.quasato.publish.edit.cover

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.FileUriUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.cover.CoverModel
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.general.bean.PublishRecordBean

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class CollabCoverLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr), CollabCoverView {

    /**
     * Left-side path that getCoverPath passes with mPathPhoto to CoverModel; it stays null until a
     * start cover is set.
     */
    var mStartCollabCoverPath: String? = null
    /**
     * Path currently shown on the right; a picked photo replaces it, and the default cover setters
     * overwrite it.
     */
    var mPathPhoto: String? = null
    /**
     * Path that restoreOldCover returns to; only the default cover setters change it.
     */
    var mOldPathPhoto: String? = null
    /**
     * True while a picked photo replaces the default on the right; each click on a pick icon
     * passes it to the listener.
     */
    var mIsShowBackToOldCover = false
    var mPublishRecordBean: PublishRecordBean? = null
    var mCoverInteraction: CoverInteraction? = null

    /**
     * Created on the first addDisposable and dropped on detach, so requests started after a
     * reattach get a fresh container instead of one that is already disposed.
     */
    private var disposables: CompositeDisposable? = null

    val mIvCoverLeft: ImageView by bindView(R.id.iv_cover_left)

    val mIvCoverRight: ImageView by bindView(R.id.iv_cover_right)

    val mIvGetPhoto: ImageView by bindView(R.id.iv_get_photo)

    val mIvAddPhoto: ImageView by bindView(R.id.iv_add_photo)

    val mIvCoverShadow: ImageView by bindView(R.id.iv_cover_shadow)

    private val httpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().getApi()
    }

    /**
     * Inflation has to come before bindClickListeners, since the bound views exist only once the
     * layout is inflated into this view.
     */
    init {
        LayoutInflater.from(context).inflate(
            R.layout.layout_edit_join_audio_collab_record_cover,
            this,
            true
        )
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Both pick icons report the same call; which one is visible depends on whether a picked
        // photo is showing.
        mIvGetPhoto.setOnClickListener {
            mCoverInteraction?.onPickPhotoClicked(mIsShowBackToOldCover)
        }
        mIvAddPhoto.setOnClickListener {
            mCoverInteraction?.onPickPhotoClicked(mIsShowBackToOldCover)
        }
    }

    override fun setData(publishRecordBean: PublishRecordBean?) {
        this.mPublishRecordBean = publishRecordBean
        // Inside with, this is the nullable bean, so a null bean requests the start cover with a
        // null id and gets the bundled right cover; an empty startRecordingCover also counts as
        // missing.
        with(this.mPublishRecordBean) {
            if (this?.startRecordingCover.isNullOrEmpty()) {
                requestStartCollabCover(this?.startRecordingId)
            } else {
                setStartCollabCover(this?.startRecordingCover)
            }

            val recordingId = this?.recordingId
            // A record without a recordingId gets the bundled cover at once; otherwise the right
            // image stays unloaded until the request finishes.
            if (recordingId == null) setDefaultCover(R.drawable.bg_join_collab_default_cover) else requestCollabCover(
                recordingId
            )
        }
    }

    private fun requestCollabCover(recordingId: String) {
        val subscriber = object : ApiSubscriber<CollabCoverResponseBean>() {
            override fun onSuccess(model: CollabCoverResponseBean) {
                // A successful response also resets the restore path, because setDefaultCover
                // updates both paths.
                setDefaultCover(model.coverImage)
            }

            override fun showError(code: Int, message: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
                // Falls back to the bundled cover when the request did not succeed
                if (!this.mode) setDefaultCover(R.drawable.bg_join_collab_default_cover)
            }
        }
        httpClient.getApiService()
            .getCollabRecordingDefaultCover(recordingId, 1, 0)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        // Tracked so that onDetachedFromWindow can cancel the call before its callbacks touch this
        // view.
        addDisposable(subscriber.disposable)
    }

    override fun isShowBackToOldCover(): Boolean {
        return mIsShowBackToOldCover
    }

    /**
     * Puts back the default path saved by a default cover setter and returns the icons and shadow
     * to their state before a photo was picked.
     */
    override fun restoreOldCover() {
        mPathPhoto = mOldPathPhoto
        loadRightCover(mPathPhoto)
        mIsShowBackToOldCover = false
        mIvCoverShadow.visibility = View.VISIBLE
        mIvAddPhoto.visibility = VISIBLE
        mIvGetPhoto.visibility = GONE
    }

    /**
     * Leaves mOldPathPhoto untouched so that restoreOldCover can return to the default.
     */
    override fun showPhotoCover(path: String?) {
        mPathPhoto = path
        loadRightCover(mPathPhoto)
        mIsShowBackToOldCover = true
        mIvCoverShadow.visibility = GONE
        mIvAddPhoto.visibility = GONE
        mIvGetPhoto.visibility = VISIBLE
    }

    // Loads both covers as one 480x480 bitmap and writes it to an image file
    override fun getCoverPath(): Observable<String> {
        return Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                try {
                    // submit(...).get() waits for the load inside subscribe, so the work runs on
                    // whichever scheduler the caller subscribes on.
                    val bitmap = ImageLoader2.with(context)
                        .asBitmap()
                        .load(CoverModel(mStartCollabCoverPath, mPathPhoto))
                        .submit(480, 480)
                        .get()

                    val file = ImagePickUtils.createImageFile(context)
                    val savedPath = file?.path
                    // If the subscriber has already disposed, nothing is saved or emitted.
                    if (!emitter.isDisposed) {
                        if (savedPath.isNullOrEmpty()) {
                            emitter.onError(IllegalStateException("cover file path is null or empty"))
                            return
                        }
                        // Writes a JPEG at quality 90 into the newly created image file; a false
                        // result becomes an error instead of a path.
                        val isSuccessful =
                            BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90, file)
                        if (isSuccessful) {
                            emitter.onNext(savedPath)
                            emitter.onComplete()
                        } else {
                            emitter.onError(IllegalStateException("save bitmap to file failed"))
                        }
                    }
                } catch (e: Exception) {
                    // Load and file errors reach onError only while someone still listens;
                    // otherwise RxJava would route them to its global error handler.
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            }
        })
    }

    override fun setInteraction(listener: CoverInteraction?) {
        this.mCoverInteraction = listener
    }

    /**
     * Sets the current and restore paths together, so a server cover becomes what restoreOldCover
     * returns to.
     */
    private fun setDefaultCover(path: String?) {
        mPathPhoto = path
        mOldPathPhoto = mPathPhoto
        loadRightCover(mOldPathPhoto)
    }

    /**
     * The bundled drawable is turned into a resource URI string so it goes through the same
     * path-based loading and restore as a server cover.
     */
    private fun setDefaultCover(resId: Int) {
        val uri = FileUriUtils.getResourceUri(context, resId)
        mPathPhoto = uri.toString()
        mOldPathPhoto = mPathPhoto
        loadRightCover(mOldPathPhoto)
    }

    /**
     * Only the right image uses this; the placeholder shows while the path loads.
     */
    private fun loadRightCover(path: String?) {
        ImageLoader2.with(this)
            .load(path)
            .placeholder(R.drawable.bg_join_collab_default_cover)
            .centerCrop()
            .into(mIvCoverRight)
    }

    /**
     * Takes a nullable id because setData calls it whenever startRecordingCover is missing, even
     * with no bean.
     */
    private fun requestStartCollabCover(recordingId: String?) {
        val subscriber = object : ApiSubscriber<CollabCoverResponseBean>() {
            override fun onSuccess(model: CollabCoverResponseBean) {
                setStartCollabCover(model.coverImage)
            }

            override fun showError(code: Int, message: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
                // Falls back to the record's own cover when the request did not succeed
                if (!this.mode) setStartCollabCover(mPublishRecordBean?.coverImage)
            }
        }
        httpClient.getApiService()
            .getCollabRecordingDefaultCover(recordingId, 0, 0)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    private fun setStartCollabCover(path: String?) {
        // Stored before loading, so getCoverPath uses this path even while the left image is still
        // loading.
        mStartCollabCoverPath = path
        ImageLoader2.with(this)
            .load(path)
            .placeholder(R.drawable.bg_start_collab_default_cover)
            .centerCrop()
            .into(mIvCoverLeft)
    }

    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    private fun clearDisposables() {
        disposables?.dispose()
        disposables = null
    }

    /**
     * Cancels pending cover requests before the view leaves the window; a later setData starts new
     * ones.
     */
    override fun onDetachedFromWindow() {
        clearDisposables()
        super.onDetachedFromWindow()
    }

    companion object
}
