/*
 * Drives each album's upload in two stages: FileUploader sends the files on an io thread, and the
 * addresses it returns are then posted to the album through the family API. Uploads are kept in a
 * concurrent map keyed by album id from send until success or cancel; a failed one stays there so
 * loadUploads can resend it. Listener calls come on whichever thread the uploader or the API
 * callback uses.
 */
package com.lorrenia.quasato.familylib.upload

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.familyinterface.data.FamilyBlankHolder
import com.lorrenia.quasato.familylib.bean.FamilyUploadPhotosBean
import com.lorrenia.quasato.familylib.model.FamilyAlbumPhotoUploadModel
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.uploader.version2.task.BatchProgressListener
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends the photos picked for an album: one upload an album at a time, its files through the
 * app's file uploader, then their addresses to the album. The listener hears its progress
 * (onUploadUpdated) and its state changes (onUploadChanged: sending, failed, done).
 */
class FamilyUploader private constructor() {

    interface UploadListener {
        fun onUploadUpdated(model: FamilyAlbumPhotoUploadModel?)
        fun onUploadChanged(model: FamilyAlbumPhotoUploadModel?)
        fun onUploadFinished(model: FamilyAlbumPhotoUploadModel?)
    }

    companion object {
        val instance: FamilyUploader by lazy { FamilyUploader() }
    }

    /**
     * A new upload for an album replaces its entry, so a second pick while one is sending takes
     * over the slot.
     */
    private val uploads = ConcurrentHashMap<Long, FamilyAlbumPhotoUploadModel>()
    private var listener: UploadListener? = null

    fun setUploadListener(listener: UploadListener?) {
        this.listener = listener
    }

    fun getUploadModel(albumId: Long?): FamilyAlbumPhotoUploadModel? = albumId?.let { uploads[it] }

    fun uploadPhotos(albumId: Long, paths: List<String>) {
        // An empty pick sends nothing and leaves any earlier upload in place.
        if (paths.isEmpty()) return
        send(FamilyAlbumPhotoUploadModel(albumId, System.currentTimeMillis(), paths))
    }

    /** Sends the album's failed upload again. */
    fun loadUploads(albumId: Long?) {
        val model = getUploadModel(albumId) ?: return
        // Only a failed upload is resent; one still sending, or none at all, is left alone.
        if (model.state == FamilyAlbumPhotoUploadModel.STATE_FAILED) {
            send(model)
        }
    }

    /** Drops the album's upload (the failed one that the user gives up). */
    fun cancelUploads(albumId: Long?) {
        albumId ?: return
        // remove returns the dropped model, or null when the album had none, and the listener gets
        // that value either way.
        listener?.onUploadChanged(uploads.remove(albumId))
    }

    private fun send(model: FamilyAlbumPhotoUploadModel) {
        // A model without an album id can't be keyed, so it is not sent.
        val albumId = model.albumId ?: return
        model.state = FamilyAlbumPhotoUploadModel.STATE_SENDING
        model.progress = 0
        // The file list is rebuilt from the paths on every send, so a retry uploads all its photos
        // again from zero progress.
        model.fileInfos = model.paths.map { FileInfo(businessType = "family_photo", contentType = "image/jpeg", path = it) }
        uploads[albumId] = model
        listener?.onUploadChanged(model)
        // the file uploader fetches its addresses on the calling thread, which may not be the main one
        Schedulers.io().scheduleDirect {
            try {
                FileUploader.uploadFilesTotal(model.fileInfos!!, object : BatchProgressListener {
                    override fun onBatchStart(ids: List<Long>) {
                        // Each file id must map to an address: with 3 ids and only 2 addresses the
                        // whole upload fails rather than adding part of it.
                        val urls = ids.mapNotNull { FileUploader.getUploadUrl(it) }
                        if (urls.size == ids.size) addToAlbum(model, urls) else fail(model)
                    }

                    override fun onBatchProgress(ids: List<Long>, current: Long, total: Long) {
                        // A Long percentage: current 512 of total 2048 gives 25; a zero total
                        // gives 0 rather than dividing by zero.
                        model.progress = if (total > 0) (current * 100 / total).toInt() else 0
                        listener?.onUploadUpdated(model)
                    }

                    override fun onBatchComplete(ids: List<Long>) {
                        fail(model)
                    }
                })
            } catch (e: Exception) {
                // An exception while starting the batch fails the upload the same way as a
                // callback failure.
                fail(model)
            }
        }
    }

    private fun addToAlbum(model: FamilyAlbumPhotoUploadModel, urls: List<String>) {
        FamilyApiClient.API.uploadFamilyAlbumPhoto(FamilyUploadPhotosBean(model.albumId, urls))
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(t: EmptyResponse?) {
                        model.state = FamilyAlbumPhotoUploadModel.STATE_SUCCESS
                        // Only success removes the entry; onUploadFinished is called instead of
                        // onUploadChanged, and a FamilyBlankHolder event goes out on the RxBus.
                        uploads.remove(model.albumId)
                        listener?.onUploadFinished(model)
                        RxBus.getInstance().post(FamilyBlankHolder())
                    }

                    // An API error keeps the entry, marked failed, for loadUploads or
                    // cancelUploads.
                    override fun showError(errorCode: Int, error: String?) {
                        fail(model)
                    }

                    override fun onNetworkError() {
                        fail(model)
                    }

                    override fun onFinish() {}
                })
    }

    private fun fail(model: FamilyAlbumPhotoUploadModel) {
        model.state = FamilyAlbumPhotoUploadModel.STATE_FAILED
        listener?.onUploadChanged(model)
    }
}
