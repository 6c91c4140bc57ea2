/*
 * Publishes one image post per intent on the IntentService worker thread. The intent must carry
 * ACTION_YELL and a PicassoModel parcel under EXTRA_MODEL. publishPost stores the model in
 * PicassoModelHolder, registers a publishing UploadTask with UploadManager and announces the list
 * change over RxBus. It then reads the picture file, Base64-encodes it and sends it with its
 * measured width and height to uploadImage. The subscriber copies the returned picture id back
 * into the holder and the task. On finish it marks the task as succeeded or failed and posts a
 * further list-change event.
 */
package com.lorrenia.quasato.lofter.post.service

import android.app.IntentService
import android.content.Intent
import android.os.Parcelable
import android.util.Base64
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.event.UploadListChangedEvent
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.general.event.PostPublishedEvent
import com.lorrenia.quasato.lofter.post.model.PicassoModel
import com.lorrenia.quasato.lofter.post.model.PublishImagePostModel
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.publish.upload.UploadTask
import com.lorrenia.quasato.user.UserManager
import java.io.File

class PicassoPostService : IntentService("PicassoPostService") {

    /**
     * Resolved lazily, so the application component is first queried when a publish actually runs;
     * the result is cast to HttpClient.
     */
    private val mHttpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().httpClient() as HttpClient
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent gives a null action and falls into else, as does any action other than
        // ACTION_YELL, so nothing is published.
        when (intent?.action) {
            ACTION_YELL -> {
                val model: PicassoModel = intent.getParcelableExtra<Parcelable>(EXTRA_MODEL) as PicassoModel
                publishPost(model)
            }
            else -> return
        }

    }

    private fun publishPost(picassoModel: PicassoModel) {
        // Overwritten on every publish, so onData later writes the image id into whichever model
        // the holder holds at that moment.
        PicassoModelHolder.model = picassoModel
        // The task id is the model's id, and every later updateState and updateProgress call looks
        // the task up by picassoModel.id.
        val uploadTask = UploadTask(picassoModel.id, UserManager.getUserId(), 2, "-1", UploadState.STATE_PUBLISHING, picassoModel.picture)
        UploadManager.getInstance().addTask(uploadTask)
        UploadManager.getInstance().updateState(uploadTask.id, UploadState.STATE_PUBLISHING)
        RxBus.getInstance().post(UploadListChangedEvent())
        val t = object : ApiSubscriber<PictureModel>() {

            override fun onData(model: PictureModel) {
                // A null returned id is stored in the holder as an empty string, while the task
                // receives the raw value.
                PicassoModelHolder.model?.imageId = model.id ?: ""
                uploadTask.pictureId = model.id
            }

            override fun onFinish() {
                // The result of getMode() picks the outcome: false marks the task failed; true
                // sets progress to 100, marks success and announces PostPublishedEvent.
                if (!getMode()) {
                    UploadManager.getInstance().updateState(picassoModel.id, UploadState.STATE_PUBLISH_FAILED)
                } else {
                    UploadManager.getInstance().updateProgress(picassoModel.id, 100)
                    UploadManager.getInstance().updateState(picassoModel.id, UploadState.STATE_PUBLISH_SUCCESS)
                    RxBus.getInstance().post(PostPublishedEvent())
                }
                // Posted on both outcomes, so list observers refresh after either success or
                // failure.
                RxBus.getInstance().post(UploadListChangedEvent())
            }

            override fun showError(code: Int, message: String) {
                Logger2.e(TAG, "code = $code, message = $message")
            }

            override fun onNetworkError() {
                Logger2.e(TAG, "onNetError")
            }

        }
        val imageSize = BitmapUtils.getImageSize(picassoModel.picture)
        // If getImageSize yields fewer than two values, both dimensions are sent as 0; with [1080,
        // 720], width is 1080 and height is 720.
        val width = if (imageSize.size >= 2) imageSize[0] else 0
        val height = if (imageSize.size >= 2) imageSize[1] else 0

        // The whole file is read into memory before encoding, the MIME type is fixed to
        // image/jpeg, and a null location sends null latitude and longitude.
        mHttpClient.getApiService().uploadImage(PublishImagePostModel(picassoModel.type, Base64.encodeToString(File(picassoModel.picture).readBytes(), Base64.DEFAULT), "image/jpeg", picassoModel.description,
            width, height, picassoModel.location?.latitude, picassoModel.location?.longitude))
            .subscribe(t)


    }

    companion object {
        const val ACTION_YELL = "post.service.action.POST"
        private const val TAG = "PicassoPostService"
        const val EXTRA_MODEL = "extra.EXTRA_MODEL"
    }
}
