package com.lorrenia.livelib.room.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.lorrenia.livelib.R
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.view.LiveWebPageLayout
import com.lorrenia.quasato.online.view.RechargeParticularEnterView

/**
 * The live room's own page (the pager's middle one, dragged like its neighbours to switch lives):
 * the overlay over the room's video with the header and host info, chat, input bar, guardian,
 * gifts, PK, red packet, recharge entry, like hearts, loading and video call areas, which the
 * room page hands to its parts to bind.
 */
class LiveRoomInteractiveView(context: Context) : RoomSwitchView(context) {

    /** What the overlay asks of the room page. */
    interface InteractiveListener {
        fun showHeadphoneTip()
    }

    /** The room's activity banner; the app names no service that fills one, so none is shown. */
    interface ActivityBanner {
        fun load(module: String, contentId: Long, offset: Long, uid: String)
        fun reset()
        fun onStart()
        fun onStop()
    }

    @JvmField val headerView: View
    @JvmField val userInfoView: View
    @JvmField val guardianView: View
    @JvmField val chatView: View
    @JvmField val inputView: View
    @JvmField val loadingView: View
    @JvmField val videoView: ViewGroup
    @JvmField val pkContainer: ViewGroup
    @JvmField val touchView: View
    @JvmField val likeLayout: LikeLayout
    @JvmField val rechargeView: RechargeParticularEnterView
    @JvmField var bannerView: ActivityBanner? = null

    private val bottomArea: View
    private val imgHeadphone: ImageView
    private val webPage: LiveWebPageLayout
    private var listener: InteractiveListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.live_room_interactive_layout, this, true)
        headerView = findViewById(R.id.live_room_header)
        userInfoView = findViewById(R.id.live_room_user_info)
        guardianView = findViewById(R.id.guard_avatar_lay)
        chatView = findViewById(R.id.live_room_chat_area)
        inputView = findViewById(R.id.live_room_input)
        loadingView = findViewById(R.id.live_room_loading)
        videoView = findViewById(R.id.live_room_video)
        pkContainer = findViewById(R.id.live_room_pk_container)
        touchView = findViewById(R.id.live_room_touch)
        likeLayout = findViewById(R.id.live_room_like)
        rechargeView = findViewById(R.id.live_room_recharge)
        bottomArea = findViewById(R.id.live_room_bottom)
        imgHeadphone = findViewById(R.id.img_headphone)
        webPage = findViewById(R.id.live_web_page)
        imgHeadphone.setOnClickListener { listener?.showHeadphoneTip() }
    }

    fun setInteractiveListener(listener: InteractiveListener?) {
        this.listener = listener
    }

    fun getImgHeadphone(): ImageView = imgHeadphone

    fun setImgHeadphoneVisibility(visible: Boolean) {
        imgHeadphone.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Opens a link of the room (a host's or an activity's page) over the room. */
    fun showTips(url: String, manager: FragmentManager) {
        webPage.visibility = View.VISIBLE
        webPage.loadUrl(url, manager)
    }

    /** Back closes an open page over the room first. */
    fun handleBack(): Boolean {
        if (webPage.visibility != View.VISIBLE) {
            return false
        }
        webPage.visibility = View.GONE
        return true
    }

    /** The input bar is filled: the hearts are for viewers, the headphone icon for the host. */
    fun refreshState() {
        likeLayout.visibility = if (LiveManager.isAudience()) View.VISIBLE else View.GONE
        if (!LiveManager.isPublisher()) {
            setImgHeadphoneVisibility(false)
        }
    }

    fun onVideoCallStart() {
        findViewById<View>(R.id.live_videocall_layout_root).visibility = View.VISIBLE
    }

    /** Moves the chat and input bar up by [px] more (the keyboard grew by it). */
    fun offsetBy(px: Int) {
        bottomArea.translationY = bottomArea.translationY - px
    }

    fun onKeyboardClosed() {
        bottomArea.translationY = 0f
    }

    override fun release() {
        super.release()
        listener = null
        bannerView = null
    }
}
