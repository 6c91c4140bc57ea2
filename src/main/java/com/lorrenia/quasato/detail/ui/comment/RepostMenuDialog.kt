/*
 * A bottom-sheet menu offering share, fast repost, repost with comment and cancel for one tweet.
 * newInstance packs the tweet id, tweet bean and trend-log bean into arguments, onCreate hands
 * them to the presenter as an Intent, and every click handler then reads recording data back from
 * that presenter. Share and repost-with-comment each split on recordingCount: exactly one
 * recording takes the recording path, any other count takes the tweet path. Fast repost asks the
 * presenter to load recordings after login, and the presenter's onRecordingReady callback closes
 * the menu.
 */
package com.lorrenia.quasato.detail.ui.comment

import com.lorrenia.quasato.share.ShareHelper2
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.comment.presenter.RepostTweetPresenter
import com.lorrenia.quasato.detail.presenter.log.RecordingPresenter
import com.lorrenia.quasato.detail.presenter.log.RecordingView
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity
import com.lorrenia.quasato.share.ShareChannelHelper
import com.lorrenia.quasato.share.ShareParams2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

class RepostMenuDialog : MvpFragment<RecordingPresenter, RecordingView>(), RecordingView {

  private lateinit var tvFastRepost: TextView
  private lateinit var share: TextView
  private lateinit var repost: TextView
  private lateinit var cancel: TextView

  override fun createPresenter(): RecordingPresenter {
    // The host activity must implement LogParamsInterface, or this cast throws.
    return RepostTweetPresenter(activity as LogParamsInterface)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Copying the bundle into an Intent lets the presenter read the same keys newInstance wrote;
    // without arguments the presenter gets no Intent.
    arguments?.let {
      presenter.setIntent(Intent().apply {
        putExtras(it)
      })
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_detail_social_menu_repost, container, false)
    tvFastRepost = view.findViewById(R.id.tv_fast_repost)
    share = view.findViewById(R.id.tv_share)
    repost = view.findViewById(R.id.tv_repost)
    cancel = view.findViewById(R.id.tv_cancel)
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    arguments?.let {
      val tweetBean = it.getParcelable<TweetBean>("tweet_bean")
      // Only video tweets hide fast repost; a null bean or any other type keeps it visible.
      if (tweetBean?.tweetType == "video") {
        tvFastRepost.visibility = View.GONE
      }
    }
    cancel.setOnClickListener {
      dismiss()
    }
    share.setOnClickListener {
      val presenter = presenter as RecordingPresenter
      // This call comes before recordingCount, recordings and recordingTweet are read below.
      presenter.getRecordingId()
      dismiss()
      // Unlike createPresenter this casts the context, which must also implement
      // LogParamsInterface.
      val logParamsInterface = context as LogParamsInterface
      // One recording opens the recording share dialog; zero or several fall back to the tweet
      // share sheet.
      if (presenter.recordingCount == 1) {
        presenter.recordings?.run {
          val sharePlayParams = ShareHelper2.buildRecordingShareParams(this)
          // Share info is loaded only when the built params carry a record id under recordIdKey.
          val id = sharePlayParams.extra?.getString(ShareParams2.recordIdKey)
          if (id != null) {
            ShareHelper2.loadShareInfo(id)
          }
          // The third flag is true when the recording is not public, and also when recording is
          // null.
          val shareChannels = ShareChannelHelper.buildShareChannels(this.isVideo(), false, !(recording?.is_public ?: false), true, this.isAudio())
          val pageId = logParamsInterface.currentPageName
          val dialog = PlayDetailShareDialog.newInstance(false, false, pageId, ArrayList(shareChannels), sharePlayParams, presenter.recordingTrendLog)
          // The second argument is true only when the recording's author is the current user.
          dialog.setupRecordingOptions(0, this.user.userID == UserManager.getCurrentUserId(), this.recording)
          // The dialog is shown only while the context is alive and a fragment manager exists;
          // showAllowingStateLoss tolerates state already saved.
          if (ActivityHelper.isContextAlive(context)) {
            activity?.supportFragmentManager?.let {
              dialog.showAllowingStateLoss(it, PlayDetailShareDialog::class.java.simpleName)
            }
          }
        }
      } else {
        presenter.recordingTweet?.let {
          val manager = activity?.supportFragmentManager
          if (manager != null) {
            val pageId = logParamsInterface.currentPageName
            ShareHelper4.showTweetDetail(manager, it, pageId, false, presenter.recordingTrendLog)
          }
        }
      }
    }

    // 快速转发
    tvFastRepost.setOnClickListener {
      // playRecording runs on every tap, before and regardless of the login result.
      presenter.playRecording()
      // loadRecordings runs only when the login check emits true; the menu stays open until
      // onRecordingReady.
      LoginStatusHelper(activity).requireLogin(false, UserLoginConfig.repostTip).subscribe(Consumer<Boolean> {
        if (it) {
          presenter.loadRecordings()
        }
      })
    }
    // 带评论转发
    repost.setOnClickListener {
      LoginStatusHelper(activity).requireLogin(false, UserLoginConfig.repostTip).subscribe(Consumer<Boolean> {
        if (it) {
          repostAfterLogin()
        }
      })
    }
  }

  private fun repostAfterLogin() {
    val presenter = presenter as RecordingPresenter
    presenter.getRecordingTitle()
    when (presenter.recordingCount) {
      1 -> {
        presenter.recordings?.let {
          context?.also { context ->
            PicassoActivity.launchWithRecording(context, presenter.recordingUrl, it.user.stageName
                    ?: "", it.user.userID ?: "-1", it.recording.cover_image, it.recording.recordingDesc, presenter.recordingTrendLog)
          }
        }
      }
      else -> {
        presenter.recordingTweet?.let {
          run {
            val eventData = HashMap<String, Any>()
            // The event carries container_type (default "sm"), the trend-log params, sm_id from
            // recordingUrl (default "") and the adult-content type, and is logged as
            // "repost_comment" before PicassoActivity launches.
            eventData["container_type"] = presenter.recordingTag ?: "sm"
            TweetTrendLogBean.CREATOR.toParams(eventData, presenter.recordingTrendLog)
            eventData["sm_id"] = presenter.recordingUrl ?: ""
            eventData["adult_content"] = BaseUserModel.getAdultContentLogType(presenter.recordingTweet?.grade)
            val pageName = (activity as LogParamsInterface).currentPageName
            val source = (activity as LogParamsInterface).sourceName
            EventLogger.getInstance().logEvent(pageName, "repost_comment", source, eventData)
          }
          PicassoActivity.launch(context, it, presenter.recordingTrendLog)
        }
      }
    }
    // Runs for every count, even when nothing launched; the state-loss variant suits this being
    // reached from the login callback.
    dismissAllowingStateLoss()
  }

  /** The fast repost went through: the menu closes. */
  override fun onRecordingReady() {
    dismissAllowingStateLoss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Falls back to the activity when context is null, keeping the fragment's theme.
    return BottomSheetDialog(context ?: activity as Context, theme)
  }

  companion object {
    /**
     * tweetBean and tweetTrendLogBean may be null; the keys here must match those read in
     * onViewCreated and by the presenter.
     */
    fun newInstance(tweetId: String, tweetBean: TweetBean?, tweetTrendLogBean: TweetTrendLogBean?): RepostMenuDialog {
      val fragment = RepostMenuDialog()
      val bundle = Bundle()
      bundle.putString("tweet_id", tweetId)
      bundle.putParcelable("tweet_bean", tweetBean)
      bundle.putParcelable("key_tweet_log_params", tweetTrendLogBean)
      fragment.arguments = bundle
      return fragment
    }
  }
}
