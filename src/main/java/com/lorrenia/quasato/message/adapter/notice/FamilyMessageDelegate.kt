/*
 * Renders family join applications as list rows with an avatar, a join message, a time and two
 * actions: an agree button and an ignore popup menu. Binding runs createFamilyViewHolder, then
 * bindFamilyViewHolder, initButtonStyle, bindButtons and applyButtonState. Both actions send their
 * request through FamilyMessageListener.onApply with ignore set to false for agree and true for
 * ignore. Agree outcomes are stored in buttonStates, so rebinding the same model restores the
 * agreed or ignored look. A successful ignore only calls onMore.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.common.view.ListPopupMenu
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.date.DateFormatType
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.util.ImageLoader
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.message.holder.MessageIgnoreHolder
import com.lorrenia.quasato.message.model.system.MessageFamilyApplicationModel
import com.lorrenia.quasato.user.model.UserModel

/**
 * With a null listener, neither action sends a request and the button stays in its join state.
 */
class FamilyMessageDelegate(private var listener: FamilyMessageListener?) : d<RecyclerView.ViewHolder, FamilyMessageDelegate.FamilyApplication>() {

    /**
     * The bind override below casts to MessageIgnoreHolder, which holds only because holders come
     * from createFamilyViewHolder.
     */
    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createFamilyViewHolder(parent)
    }

    override fun a(vh: RecyclerView.ViewHolder, model: FamilyApplication) {
        this.bindFamilyViewHolder(vh as MessageIgnoreHolder, model)
    }

    fun createFamilyViewHolder(parent: ViewGroup): MessageIgnoreHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_message, parent, false)
        val holder = MessageIgnoreHolder(view)
        holder.itemView.setBackgroundResource(R.drawable.bg_comment_item)
        return holder
    }

    fun bindFamilyViewHolder(holder: MessageIgnoreHolder, model: FamilyApplication) {
        // The tag is written only when a user id exists; otherwise the avatar keeps whatever tag
        // it already had.
        if(model.user?.userID != null) {
            holder.avatar.tag = model.user?.userID
        }
        ImageLoader.loadAvatar(holder.avatar, model.user?.avatar)
        // A null name clears the content text.
        holder.content.text = model.user?.name?.let {
            ResourceUtils.getString(R.string.notification_subtype_family_join_msg, it)
        } ?: ""
        // updateTime is multiplied by 1000 before formatting, so 1000 becomes 1000000. A null
        // updateTime stays null through times.
        holder.timeStamp.text = DateUtils2.formatLocal(model.updateTime?.times(1000), DateFormatType.MM_DD_HH_MM_EN.value)

        initButtonStyle(holder, model)

        holder.avatar.setOnClickListener {
            // Avatars of users without a userID ignore clicks. The report is sent only when type
            // is non-null, but the profile still opens without it.
            if(model.user?.userID != null) {
                model.type?.let { type -> MessageTracker.MessageReport.reportAvatarClick(type) }
                MessageRouter.openUserProfile(holder.getContext(), model.user?.userID)
            }
        }
    }

    private fun initButtonStyle(holder: MessageIgnoreHolder, model: FamilyApplication) {
        holder.rightBtn.style = QuasaToButton.Style.gray
        bindButtons(holder, model)
    }

    private fun bindButtons(holder: MessageIgnoreHolder, model: FamilyApplication) {
        // Visibilities are reset on every bind because a reused holder may carry settings from an
        // earlier model.
        holder.rightContainer.visibility = View.VISIBLE
        holder.rightCover.visibility = View.GONE
        holder.rightBtn.visibility = View.VISIBLE
        // Every bind sets the button to the agreed or ignored state recorded for this model, else
        // to joinState.
        applyButtonState(holder.rightBtn, buttonStates[model] ?: joinState)
        holder.rightBtn.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // The result is recorded for this model and shown only while the holder still
                // carries this listener.
                val clickListener = this
                // A fresh subscriber per click captures this model and holder, so the callback
                // updates the row that was clicked.
                val apiSubscriber = object : ApiSubscriber<EmptyResponse>() {
                    override fun onFinish() {
                    }

                    override fun onSuccess(t: EmptyResponse) {
                        showToast(ResourceUtils.getString(R.string.notification_subtype_family_join_success))
                        buttonStates[model] = agreedState
                        if (holder.rightBtn.listener === clickListener) applyButtonState(holder.rightBtn, agreedState)
                    }

                    override fun showError(code: Int, errorMessage: String?) {
                        // For example, an empty or null errorMessage only shows the network toast
                        // and leaves the button joinable. Any non-empty message is shown and marks
                        // the model ignored (5).
                        if (errorMessage.isNullOrEmpty()) {
                            showToast(ResourceUtils.getString(R.string.network_error))
                        } else {
                            showToast(errorMessage)
                            buttonStates[model] = ignoredState
                            if (holder.rightBtn.listener === clickListener) applyButtonState(holder.rightBtn, ignoredState)
                        }
                    }

                    override fun onNetworkError() {
                        showToast(ResourceUtils.getString(R.string.network_error))
                    }
                }
                // The request goes out with ignore=false. Whatever the listener does with
                // apiSubscriber decides which callback runs.
                listener?.onApply(model.user?.userID, model.familyId, apiSubscriber, false)
            }
        }

        holder.ignoreBtn.setOnClickListener {
            showIgnoreMenu(holder, model)
        }
    }

    private fun showIgnoreMenu(holder: MessageIgnoreHolder, model: FamilyApplication) {
        // The menu has one item, so any item click dismisses it and ignores the application.
        val menu = ListPopupMenu(holder.context, ViewGroup.LayoutParams.WRAP_CONTENT)
        menu.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            menu.dismiss()
            ignoreApplication(model)
        })
        menu.addItem(ListPopupMenu.ItemAdapter(ResourceUtils.getString(R.string.notification_subtype_family_btn_ignore_str)))
        menu.show(holder.ignoreBtn)
    }

    private fun ignoreApplication(model: FamilyApplication) {
        val apiSubscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onFinish() {
            }

            override fun onSuccess(t: EmptyResponse) {
                // Success changes no button state here; the follow-up is left to the listener's
                // onMore.
                listener?.onMore()
            }

            override fun showError(code: Int, errorMessage: String?) {
                if (errorMessage.isNullOrEmpty()) {
                    showToast(ResourceUtils.getString(R.string.network_error))
                } else {
                    showToast(errorMessage)
                }
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        // This is the same listener call as the agree button, but with ignore=true.
        listener?.onApply(model.user?.userID, model.familyId, apiSubscriber, true)
    }

    private fun applyButtonState(button: QuasaToButton, i: Int) {
        val params = button.layoutParams as FrameLayout.LayoutParams
        // State 1 enables the button with the join text. State 2 disables it with the agreed text.
        // State 5 disables it and keeps its current text. Any other value leaves the button
        // untouched.
        if (i == joinState) {
            button.setClickAble(true)
            button.isEnabled = true
            button.text = ResourceUtils.getString(R.string.notification_subtype_family_btn_str)
        } else if (i == agreedState) {
            button.setClickAble(false)
            button.isEnabled = false
            button.text = ResourceUtils.getString(R.string.notification_subtype_family_btn_agreed_str)
        } else if (i == ignoredState) {
            button.setClickAble(false)
            button.isEnabled = false
        }
        button.layoutParams = params
    }

    /**
     * Without an equals override, each instance is a distinct buttonStates key. A new
     * FamilyApplication built for the same message starts again at joinState.
     */
    class FamilyApplication(@JvmField val user: UserModel?,
                            @JvmField val updateTime: Long?,
                            @JvmField val familyId: Int?,
                            @JvmField val type: Int?) {
        constructor(familyMesageModel: MessageFamilyApplicationModel):
            this(familyMesageModel.user, familyMesageModel.updateTime, familyMesageModel.familyId, familyMesageModel.type)
    }

    interface FamilyMessageListener {
        fun onApply(userID: String?, familyId: Int?, apiSubscriber: ApiSubscriber<EmptyResponse>, ignore: Boolean)
        fun onMore()
    }

    /**
     * These are the only values applyButtonState recognises.
     */
    private val joinState = 1
    val agreedState = 2
    val ignoredState = 5

    /**
     * This map belongs to the delegate instance, so recorded states last as long as the delegate.
     */
    private val buttonStates = HashMap<FamilyApplication, Int>()
}
