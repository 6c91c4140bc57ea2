/*
 * Renders general system notices as timestamped rows whose right side depends on styleType: a text
 * button, a recording cover, a follow button or a join button. bindData sets tags, the read or
 * unread background, the divider and the time, then bindButtons picks the right-side layout. Row
 * and avatar clicks open actionUrl through the listener. The follow button hands a network
 * subscriber to the listener and updates the row and the model when the result arrives.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.date.DateFormatType
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageTimeStampHolder
import com.lorrenia.quasato.message.model.system.SystemCommonModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean

/**
 * Every listener call goes through a safe call, so with a null listener clicks only run the
 * superclass handling and follow taps send nothing.
 */
class SystemCommonMessageAdapter(private var listener: MessageListAdapter.MessageActionListener?) : BaseMessageAdapter<MessageTimeStampHolder, SystemCommonModel>() {

    /**
     * State codes for setButtonState are compared by value, so each must stay distinct.
     * followingState is public while the other three are private.
     */
    private val followState = 1
    val followingState = 2
    private val joinState = 3
    private val pendingState = 4

    override fun newHolder(parent: ViewGroup): MessageTimeStampHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = inflater.inflate(R.layout.item_system_message_read, parent, false)
        return MessageTimeStampHolder(holder)
    }

    override fun bindData(holder: MessageTimeStampHolder, model: SystemCommonModel) {
        super.bindData(holder, model)
        // The row and the avatar both carry actionUrl as their tag so each click handler can read
        // it back from whichever view was tapped.
        holder.itemView.tag = model.actionUrl
        holder.avatar.tag = model.actionUrl
        // isRead is nullable, and null counts as unread and gets the gray unread background.
        if (model.isRead == true) {
            holder.itemView.setBackgroundResource(R.drawable.bg_comment_item)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.system_unread_item_bg_clicked_gray)
        }
        // A null isShowSpaceLine likewise hides the divider.
        if (model.isShowSpaceLine == true) {
            holder.leftDriver.visibility = View.VISIBLE
        } else {
            holder.leftDriver.visibility = View.GONE
        }
        // updateTime is treated as seconds and scaled to milliseconds, so 90 becomes 90000. A null
        // updateTime stays null and is passed to formatLocal as is.
        val time: Long? = (model.updateTime)?.times(1000)
        holder.timeStamp.text = DateUtils2.formatLocal(time, DateFormatType.MM_DD_HH_MM_EN.value)
        bindButtons(holder, model)
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val url = v.tag
        // The tag holds actionUrl from bindData, so a null URL makes the click open nothing here.
        if (url != null && url is String) {
            listener?.onOpenProfile(url)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val url = v.tag
        if (url != null && url is String) {
            listener?.onOpenProfile(url)
        }
    }

    /**
     * The button is reset to the gray style on each bind. followUserId is stored under R.id.key_id
     * so a later follow result can check that the row still shows that user. styleType values
     * other than 1 to 4, including null, hide the whole right side.
     */
    private fun bindButtons(holder: MessageTimeStampHolder, model: SystemCommonModel) {
        holder.rightBtn.style = QuasaToButton.Style.gray
        holder.itemView.setTag(R.id.key_id, model.followUserId)
        when (model.styleType) {
            1 -> bindTextButton(holder, model)
            2 -> bindCoverButton(holder, model)
            3 -> bindFollowButton(holder, model)
            4 -> bindJumpButton(holder, model)
            else -> holder.rightContainer.visibility = View.GONE
        }
    }

    /**
     * The button is shown only when both actionUrl and buttonValue are non-empty. The label comes
     * from buttonValue, and pendingState keeps that label because setButtonState sets no text for
     * it.
     */
    private fun bindTextButton(holder: MessageTimeStampHolder, model: SystemCommonModel) {
        if (model.actionUrl.isNullOrEmpty() || model.buttonValue.isNullOrEmpty()) {
            holder.rightContainer.visibility = View.GONE
        } else {
            holder.rightContainer.visibility = View.VISIBLE
            holder.rightCover.visibility = View.GONE
            holder.rightBtn.visibility = View.VISIBLE
            holder.rightBtn.text = model.buttonValue
            holder.rightBtn.listener = (object : QuasaToButton.ClickListener {
                override fun onClick(view: View) {
                    model.actionUrl?.let { listener?.onOpenProfile(it) }
                }
            })
            setButtonState(holder.rightBtn, pendingState)
        }
    }

    /**
     * Followed rows show the disabled FOLLOWING state and have the click listener cleared.
     * Unfollowed rows show FOLLOW and, on tap, ask the listener to perform the follow with a
     * subscriber that reports the outcome.
     */
    private fun bindFollowButton(holder: MessageTimeStampHolder, model: SystemCommonModel) {
        holder.rightContainer.visibility = View.VISIBLE
        holder.rightCover.visibility = View.GONE
        holder.rightBtn.visibility = View.VISIBLE
        setButtonState(holder.rightBtn, if (model.isFollowed == true) followingState else followState)
        if (model.isFollowed == true) {
            holder.rightBtn.setOnClickListener(null)
        } else {
            holder.rightBtn.listener = (object : QuasaToButton.ClickListener {
                override fun onClick(view: View) {
                    // The user ids are captured at tap time, so both log calls report the ids of
                    // this request.
                    val currentUid = UserManager.getUserId()
                    val followUserId = model.followUserId

                    // The result only updates the button if the row still shows this user
                    holder.itemView.setTag(R.id.key_id, model.followUserId)

                    // Network failures only show a toast, and onFinish does nothing.
                    val subscriber: ApiSubscriber<FollowResponseBean> = object : ApiSubscriber<FollowResponseBean>() {
                        override fun onNetworkError() {
                            showToast(ResourceUtils.getString(R.string.network_error))
                        }

                        override fun onData(result: FollowResponseBean?) {
                            onFollowed(result)
                        }

                        override fun onFinish() {
                        }

                        fun onFollowed(result: FollowResponseBean?) {
                            // A null result changes nothing and logs nothing.
                            if (result == null) return
                            // The tag comparison guards against a rebound row. If the holder now
                            // shows another user, the button is left alone, but model.isFollowed
                            // is still set so this model binds as followed next time.
                            if (followUserId == holder.itemView.getTag(R.id.key_id)) {
                                setButtonState(holder.rightBtn, followingState)
                                holder.rightBtn.setOnClickListener(null)
                            }
                            model.isFollowed = true
                            EventLogger.getInstance().logClick(StateManager.getInstance().pageName, "follow", StateManager.getInstance().sourceName, hashMapOf<String, Any?>("user_id" to currentUid, "follow_user_id" to followUserId, "result" to true))
                        }

                        // An error shows errorMessage, or the follow_fail string when it is null
                        // or empty, and logs the click with result false. The button stays in the
                        // FOLLOW state.
                        override fun showError(errorCode: Int, errorMessage: String?) {
                            if (errorMessage.isNullOrEmpty()) {
                                showToast(ResourceUtils.getString(R.string.follow_fail))
                            } else {
                                showToast(errorMessage)
                            }
                            EventLogger.getInstance().logClick(StateManager.getInstance().pageName, "follow", StateManager.getInstance().sourceName, hashMapOf<String, Any?>("user_id" to currentUid, "follow_user_id" to followUserId, "result" to false))
                        }
                    }
                    // The listener makes the request itself, given the model's type and
                    // followUserId. The subscriber only runs if the listener delivers a result to
                    // it.
                    listener?.onFollowResult(model.type, followUserId, subscriber)
                }
            })
        }
    }

    /**
     * The join button is shown whatever actionUrl holds, and a tap with a null actionUrl does
     * nothing.
     */
    private fun bindJumpButton(holder: MessageTimeStampHolder, model: SystemCommonModel) {
        holder.rightContainer.visibility = View.VISIBLE
        holder.rightCover.visibility = View.GONE
        holder.rightBtn.visibility = View.VISIBLE
        holder.rightBtn.listener = (object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                model.actionUrl?.let { listener?.onOpenProfile(it) }
            }
        })
        setButtonState(holder.rightBtn, joinState)
    }

    /**
     * The button is hidden and its click listener cleared, then recordingCover is loaded into the
     * cover. A tap on the cover opens recordingId through MessageRouter rather than through the
     * listener.
     */
    private fun bindCoverButton(holder: MessageTimeStampHolder, model: SystemCommonModel) {
        holder.rightContainer.visibility = View.VISIBLE
        holder.rightBtn.visibility = View.GONE
        holder.rightBtn.setOnClickListener(null)
        holder.rightCover.visibility = View.VISIBLE
        ImageLoader2.with(holder.itemView.context).load(model.recordingCover).into(holder.rightCover)
        holder.rightCover.setOnClickListener {
            MessageRouter.openRecording(holder.context, model.recordingId)
        }
    }

    /**
     * followState and joinState make the button clickable with the FOLLOW or join label.
     * followingState disables it with FOLLOWING, and pendingState makes it clickable but keeps the
     * current text. Any other code leaves the button unchanged apart from reassigning its layout
     * params.
     */
    fun setButtonState(btn: QuasaToButton, state: Int) {
        // The cast throws ClassCastException if the button's parent does not give it
        // FrameLayout.LayoutParams. The params are reassigned unchanged at the end.
        val params = btn.layoutParams as FrameLayout.LayoutParams
        if (state == followState) {
            btn.setClickAble(true)
            btn.isEnabled = true
            btn.text = ResourceUtils.getString(R.string.FOLLOW)
        } else if (state == followingState) {
            btn.setClickAble(false)
            btn.isEnabled = false
            btn.text = ResourceUtils.getString(R.string.FOLLOWING)
        } else if (state == joinState) {
            btn.setClickAble(true)
            btn.isEnabled = true
            btn.text = ResourceUtils.getString(R.string.join)
        } else if (state == pendingState) {
            btn.setClickAble(true)
            btn.isEnabled = true
        }
        btn.layoutParams = params
    }


}
