/*
 * Runs the post composer on the CompositeAttachment in its intent. onReady registers the text,
 * image-list, picture and repost items, and onPanelReady shapes the panel for a repost or a plain
 * post. submit builds the draft off the main thread and hands it to publish. A non-repost picture
 * starts PicassoPostService; any other post is saved as a tweet draft and sent as a job through
 * the send binding, which lives from onCreate to onDestroy.
 */
package com.lorrenia.quasato.lofter.post.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.PostTweetEvent
import com.lorrenia.quasato.general.publish.SendBindHelper
import com.lorrenia.quasato.lofter.composer.ComposerConfig
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.draft.fromTweet
import com.lorrenia.quasato.lofter.composer.draft.getTopicText
import com.lorrenia.quasato.lofter.composer.draft.toTweet
import com.lorrenia.quasato.lofter.composer.image.ImageListPresenter
import com.lorrenia.quasato.lofter.composer.picasso.PicassoAdapter
import com.lorrenia.quasato.lofter.composer.picasso.PicassoData
import com.lorrenia.quasato.lofter.composer.repost.RepostData
import com.lorrenia.quasato.lofter.composer.repost.RepostElementProvider
import com.lorrenia.quasato.lofter.composer.text.TextElementProvider
import com.lorrenia.quasato.lofter.composer.text2.TextElement
import com.lorrenia.quasato.lofter.post.model.PicassoModel
import com.lorrenia.quasato.lofter.post.service.PicassoPostService
import com.lorrenia.quasato.publish.edit.location.UpdateRecordLocationActivity
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import com.lorrenia.quasato.tweet.draftjob.TweetPublishJob
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The post composer: text, the images of a draft, a picture drawn on a sticker background, or a
 * repost of a tweet or a recording. A picture post goes out through PicassoPostService; every other
 * post is saved as a tweet draft and published by the draft jobs.
 */
class PicassoActivity : BasePostComposeActivity() {

    /**
     * A part of type 5 in the intent's attachment marks a repost. The intent is read again on each
     * access, and with no attachment the value is false.
     */
    private val isRepost: Boolean
        get() = intent.getParcelableExtra<CompositeAttachment>(KEY_ATTACHMENT)?.getAttachment(5) != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // publish throws when SendBindHelper.send returns false, and submit then shows the error
        // toast.
        SendBindHelper.bind(this)
    }

    override fun onDestroy() {
        SendBindHelper.unbind(this)
        super.onDestroy()
    }

    override fun onReady() {
        val config = ComposerConfig()
        config.addModule(TextElementProvider())
        config.addModule(ImageListPresenter())
        config.addModule(PicassoAdapter())
        config.addModule(RepostElementProvider())
        presenter?.setComposerManager(config)
    }

    override fun onPanelReady() {
        setMaxCount(MAX_TEXT_LENGTH)
        if (isRepost) {
            // A repost carries no picture of its own: it may also go out as a comment.
            contentFragment?.setListVisibility(View.GONE)
            contentFragment?.setImageFunctionVisible(View.GONE)
            contentFragment?.showCommentToggle()
        } else {
            // Only a non-repost binds the item listeners; a repost keeps its list and image button
            // hidden.
            contentFragment?.bindItemListener()
        }
    }

    override fun onPermissionGranted() {
        UpdateRecordLocationActivity.start(this, 999, contentFragment?.location)
    }

    override fun submit() {
        // With no presenter or no draft, nothing happens and no loading is shown.
        val draft = presenter?.draftObservable() ?: return
        showLoading()
        // The picture is drawn into a file while the draft is built, so this runs off the main thread.
        addDisposable(draft.subscribeOn(Schedulers.io())
                .flatMap { publish(it).subscribeOn(Schedulers.io()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    finish()
                }, {
                    // Any error from building, saving or sending keeps the composer open with a
                    // generic error toast.
                    hideLoading()
                    showToastResId(R.string.tip_unknown_error)
                }))
    }

    /** Sends the post that [composite] holds; emits once it is handed on. */
    private fun publish(composite: CompositeAttachment): Observable<Any> = Observable.fromCallable {
        val location = contentFragment?.location
        // The image path comes from the type-3 part; a missing part or model gives null.
        val picture = (composite.getAttachment(3) as PicassoData?)?.model?.imagePath
        // A picture goes to PicassoPostService only when the post is not a repost. It carries the
        // topic text and place, and the model is emitted without saving a tweet draft.
        if (picture != null && composite.getAttachment(5) == null) {
            val model = PicassoModel(System.currentTimeMillis(), picture, "creation", getTopicText(composite), location)
            startService(Intent(this, PicassoPostService::class.java)
                    .setAction(PicassoPostService.ACTION_YELL)
                    .putExtra(PicassoPostService.EXTRA_MODEL, model))
            return@fromCallable model
        }
        if (composite.getAttachment(5) != null) {
            // A repost gets a text part built with 1 if the comment toggle is checked and 2
            // otherwise. It replaces any existing part of the same type.
            composite.addAttachment(TextElement(if (contentFragment?.isCommentChecked() == true) 1 else 2))
        }
        // A new draft takes the current time in milliseconds as its id, while a reopened draft
        // keeps its own id.
        composite.id = composite.id ?: System.currentTimeMillis()
        // If toTweet returns null, the stream fails, so an empty post reaches submit's error
        // toast.
        val tweet = toTweet(composite) ?: throw IllegalArgumentException("nothing to post")
        tweet.draftContent?.apply {
            // With no place picked, lat, lng and place are all set to null.
            lat = location?.latitude?.toFloat()
            lng = location?.longitude?.toFloat()
            place = location?.name
            promoteId = intent.getStringExtra(KEY_PROMOTE_ID)
        }
        // The draft is saved before any job is made, so a failed save stops the post before
        // anything is sent.
        if (!tweet.save()) throw IllegalStateException("failed to save draft to db")
        val job = if (tweet.draftContent?.isRepost == true) TweetPublishJob(tweet) else DraftPublishJob(tweet)
        if (!SendBindHelper.send(job)) throw IllegalStateException("send service not bound")
        // The sticky event pairs the job id with the draft id and is posted only after send
        // succeeds.
        RxBus.getInstance().postSticky(PostTweetEvent(job.jobId, tweet.draftId))
        return@fromCallable job
    }

    override fun getPageName(): String = "post_edit"

    companion object launcher {
        private const val KEY_ATTACHMENT = "composite_attachment"
        private const val KEY_PROMOTE_ID = "promotion_id"
        private const val MAX_TEXT_LENGTH = 2000

        /** Opens the composer on [attachment] (null: an empty post). */
        private fun launch(context: Context?, attachment: CompositeAttachment?) {
            context ?: return
            // The promotion id is read from UrlRouter when the composer opens, and publish copies
            // it into the draft.
            context.startActivity(Intent(context, PicassoActivity::class.java)
                    .putExtra(KEY_ATTACHMENT, attachment)
                    .putExtra(KEY_PROMOTE_ID, UrlRouter.promotionId))
        }

        /** Reposts [tweet]; a repost of a repost names the first original. */
        fun launch(context: Context?, tweet: TweetBean, trendLog: TweetTrendLogBean?) {
            launch(context, CompositeAttachment().apply {
                addAttachment(RepostData().apply {
                    // subtitle is the reposted tweet's id and footer is the first original.
                    // Reposting tweet 9, which reposts tweet 7, gives subtitle 9 and footer 7; for
                    // a plain tweet, both are its own id.
                    subtitle = tweet.tweetId
                    footer = tweet.repost?.tweetId ?: tweet.tweetId
                    title = tweet.user?.stageName
                    content = tweet.text
                    // The card image is the tweet's first image, or else the author's avatar.
                    imageUrl = tweet.images?.firstOrNull()?.url ?: tweet.user?.avatar
                })
            })
        }

        /** Opens a saved tweet draft again. */
        fun launch(context: Context, draft: TweetDraft) = launch(context, fromTweet(draft))

        /** Reposts the recording [smId] of the user [stageName]. */
        fun launchWithRecording(context: Context, smId: String?, stageName: String, userId: String, cover: String?, desc: String?, trendLog: TweetTrendLogBean?) {
            launch(context, CompositeAttachment().apply {
                addAttachment(RepostData().apply {
                    // A recording is its own first original, so subtitle and footer are both smId.
                    subtitle = smId
                    footer = smId
                    title = stageName
                    content = desc
                    imageUrl = cover
                })
            })
        }

        /** The promotion that the last opened link named, for posts that name none. */
        fun defaultPromoteId(): String? = UrlRouter.promotionId
    }
}
