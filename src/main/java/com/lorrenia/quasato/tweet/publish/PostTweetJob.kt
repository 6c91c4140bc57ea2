/*
 * Publishes a new tweet from a saved draft as one Operation step. execute reads the draft content
 * and turns its already-uploaded images and videos into request beans by looking up their upload
 * URLs through FileUploader. It then sends a single synchronous postTweet call. Every outcome is
 * returned in an OperationResult rather than thrown, and a JobException code tells the failures
 * apart. When the user is not logged in, a dialog is posted that offers to log in and then opens
 * the profile.
 */
package com.lorrenia.quasato.tweet.publish

import android.content.DialogInterface
import android.util.Log
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.model.ApiException
import com.lorrenia.framework.network.model.ErrorMessageBean
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.publish.JobException
import com.lorrenia.quasato.general.publish.operation.Operation
import com.lorrenia.quasato.general.publish.operation.OperationResult
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.model.request.ImageReqBean
import com.lorrenia.quasato.tweet.model.request.PostTweetReqBean
import com.lorrenia.quasato.tweet.model.request.VideoReqBean
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.functions.Consumer

/**
 * 发布一条动态的操作
 */
class PostTweetJob(private val draft: TweetDraft) : Operation<TweetBean>() {

    /**
     * Log tag for the failures caught in execute. It is an instance property, so each job builds
     * its own copy.
     */
    val TAG: String = PostTweetJob::class.java.simpleName

    /**
     * Only forwards to execute, so both entry points return the same OperationResult.
     */
    @Throws(Exception::class)
    override fun call(): OperationResult<TweetBean> {
        return execute()
    }

    /**
     * Every failing exit sets failed and an error. Codes: 1 for no draft content, 4 for a rejected
     * request or no login, 0 for anything thrown.
     */
    override fun execute(): OperationResult<TweetBean> {
        // Progress moves from 0 to 0.2 just before the network call, and to 1.0 only on a
        // successful response. Failing paths leave it where it stopped.
        updateProgress(0f)
        val result: OperationResult<TweetBean> = OperationResult()
        val draftComposer = draft.draftContent
        if (draftComposer == null) {
            result.failed = true
            result.error = JobException(1, "draftComposer can not be null")
            return result
        }
        // The draft type is passed to postTweet as a separate argument, outside the request bean.
        val tag = draftComposer.type
        // A blank promoteId on the draft falls back to the launcher's default, so a draft without
        // one still sends that default.
        val promoteId = if (!draftComposer.promoteId.isNullOrEmpty())
            draftComposer.promoteId
        else
            PicassoActivity.launcher.defaultPromoteId()
        // Both media lists are resolved here, before the login check, so the upload URL lookups
        // run even when the post then fails with not_login. Either list may be null, in which case
        // the post is sent without that media.
        val reqBean = PostTweetReqBean(
                draftComposer.text,
                draftComposer.lat,
                draftComposer.lng,
                draftComposer.place,
                draftComposer.lang,
                draftComposer.allowComment,
                draftComposer.isPublic,
                buildImageRequests(draftComposer),
                buildVideoRequests(draftComposer),
                promoteId)

        //判断用是否登录
        if (UserManager.isLogin()) {
            try {
                updateProgress(0.2f)
                // Runs the request synchronously and blocks the calling thread until a response
                // arrives. A non-success status goes to the else branch, while thrown errors go to
                // the catch.
                val response = QuasaToApplication.getApplicationComponent().api().api().postTweet(tag, reqBean).execute()
                if (response.isSuccessful) {
                    // A successful response with no body leaves result null, but failed stays
                    // unset.
                    result.result = response.body()
                    updateProgress(1.0f)
                } else {
                    var exception: ApiException? = null
                    response.errorBody()?.let {
                        // The error body is read and parsed with Gson. If it does not decode to an
                        // error object, exception stays null and the job fails with code 4 and no
                        // cause. Anything thrown while reading or parsing is caught below and
                        // reported as code 0.
                        val errorMessageBean = GsonUtils.getInstance().fromJson<ErrorMessageBean>(it.string(), ErrorMessageBean::class.java)
                        if (errorMessageBean?.error != null) {
                            exception = ApiException(errorMessageBean.error!!.code, errorMessageBean.error!!.message)
                        }
                    }
                    result.failed = true
                    result.error = JobException(4, "send request failed", exception)
                }
            } catch (t: Throwable) {
                Log.e(TAG, "send op error", t)
                result.failed = true
                result.error = JobException(0, "unknown", t)
            }
        } else {
            // The prompt is posted to run later, and the job returns its failure at once without
            // waiting for the user.
            ThreadUtils.post(LoginPromptRunnable)
            result.failed = true
            result.error = JobException(4, "not_login")
        }
        return result
    }

    /**
     * 构建视频信息列表
     */
    private fun buildVideoRequests(draftComposer: TweetDraft.DraftContent): List<VideoReqBean>? {
        // Returns null when there are no videos, or when the upload URL lookup returns null.
        if (draftComposer.videos.isNullOrEmpty()) {
            return null
        }
        // Ids are flattened in video order: each video's own id, followed by its cover id when
        // present. For example, video A with a cover and video B without give [A, A-cover, B].
        val ids = mutableListOf<Long>()
        draftComposer.videos!!.forEach { video ->
            video.uploadDbId?.let { id -> ids.add(id) }
            video.uploadCoverDbId?.let { id -> ids.add(id) }
        }
        // URLs are matched to videos by position, so this depends on the returned list following
        // the order of ids. Continuing the example with URLs [u0, u1, u2]: A takes u0 and cover
        // u1, index becomes 2, and B takes u2 with no cover.
        FileUploader.getUploadUrls(ids)?.let { urls ->
            var index = 0
            return draftComposer.videos!!.map { video ->
                val videoUrl = urls[index]
                var coverUrl: String? = null
                index++
                if (video.uploadCoverDbId != null && index < urls.size) {
                    coverUrl = urls[index]
                    index++
                }
                // Duration is converted with TimeFormatter.toLong before it is sent.
                VideoReqBean(
                        video.width,
                        video.height,
                        TimeFormatter.toLong(video.duration),
                        videoUrl,
                        video.source,
                        coverUrl)
                        .apply {
                            bgmSMId = video.bgmSmId
                            recordId = video.recordId
                            bgmStart = video.bgmStart
                            bgmEnd = video.bgmEnd
                            lyricShow = video.lyricShow
                            stickersTextList = video.stickers
                            // propsIds is copied only when non-empty, and tplId only when
                            // positive. Otherwise the bean keeps the values it was constructed
                            // with.
                            if (!video.propsIds.isNullOrEmpty()) {
                                propsIds = video.propsIds
                            }
                            if (video.tplId != null && video.tplId!! > 0) {
                                tplId = video.tplId
                            }
                        }
            }
        }
        return null
    }


    /**
     * 构建图片请求体
     */
    private fun buildImageRequests(draftComposer: TweetDraft.DraftContent): List<ImageReqBean>? {
        // Returns null when there are no images.
        if (draftComposer.images.isNullOrEmpty()) {
            return null
        }
        // Only images with an uploadDbId are looked up, but the URL count is compared against all
        // images. The list is built only when the counts match; otherwise null is returned and the
        // post goes out without images. When they match, URLs are paired with images by index.
        draftComposer.images!!
                .filter { image -> image.uploadDbId != null }
                .let { images ->
                    images.map { image -> image.uploadDbId!! }
                }.let { ids ->
                    FileUploader.getUploadUrls(ids)
                }.let { urls ->
                    if (urls != null && urls.size == draftComposer.images!!.size) {
                        mutableListOf<ImageReqBean>().apply {
                            for (index in 0 until urls.size) {
                                val image = draftComposer.images!![index]
                                val url = urls[index]
                                ImageReqBean(image.width,
                                        image.height,
                                        image.contentType,
                                        image.imageType,
                                        url,
                                        image.source)
                                        .let {
                                            add(it)
                                        }
                            }
                        }
                    } else {
                        null
                    }
                }.let {
                    return it
                }
    }

    /**
     * Singleton runnable posted when the user is not logged in. It shows a re-login dialog only if
     * the current activity is still active, and does nothing otherwise.
     */
    private object LoginPromptRunnable : Runnable {
        override fun run() {
            val activity = StateManager.getInstance().getCurrentActivity()
            if (ActivityUtils.isActivityActive(activity)) {
                val dialog = DialogUtils.createDialog(activity,
                    "",
                    ResourceUtils.getString(R.string.post_login_failed_with_not_login),
                    ResourceUtils.getString(R.string.re_login),
                    LoginConfirmListener,
                    ResourceUtils.getString(R.string.Cancel),
                    CancelListener)
                // createDialog's result is nullable; on null, nothing is shown.
                dialog?.show()
            }
        }

        private object LoginConfirmListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
                // The dialog is dismissed before login starts. Login runs with the application
                // instance rather than the dialog's activity.
                UserManager.login(App.INSTANCE).subscribe(LoginConfirmConsumer)
            }

            private object LoginConfirmConsumer : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    onResult(t)
                }

                /**
                 * Navigates to the profile whatever boolean the login reports.
                 */
                fun onResult(it: Boolean) {
                    ProfileNavigator.navigate(App.INSTANCE)
                }
            }
        }

        /**
         * Cancel only dismisses the dialog, since the job has already returned its not_login
         * failure.
         */
        private object CancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
            }

        }
    }


}
