/*
 * Groups static helpers for the KTV party room: emoji animation playback, user lookups for seats,
 * singers and the room creator, pendant and verification fields, login gating, party link matching
 * and the online-count label style. Emoji playback starts in playEmojiMessage, which parses the
 * message JSON and finds the emoji in LiveGiftCache. handleSvga then loads that emoji's SVGA file
 * and passes the parsed entity to showTypedEmojiSvga or showEmojiSvga, depending on the emoji
 * type. Both show methods set the message bean's isPlayed flag before starting, so a given bean
 * starts its animation at most once. User lookups ask SmGatewayManager first and fall back to a
 * UserInfo built from the room's creator fields, which come from PartyStatusUtils or the passed
 * room state.
 */
package com.lorrenia.ktvlib.helper

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.ktvlib.fragment.MultiVoiceBottomFragment
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.module.emoji.config.EmojiConfig
import com.lorrenia.live.module.emoji.bean.EmojiInfoEntity
import com.lorrenia.live.module.gift.loader.GiftSvgaLoader
import com.lorrenia.quasato.general.bean.UserInfoExtraBean
import com.lorrenia.quasato.online.bean.EmojiMessageBean
import com.lorrenia.quasato.online.bean.KTVMemberRole
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.Singer
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

/**
 * KTV房间一些特有逻辑的帮助类
 */
object KtvRoomHelper {

    /**
     * 播放表情特有的SVGA的弹出逻辑
     *
     * @param emojiSvgaView           { @link SVGAImageView}
     * @param roomMessageCommand deliver数据
     */
    @JvmStatic
    fun playEmojiMessage(emojiSvgaView: SVGAImageView?, roomMessageCommand: RoomMessageCommand) {
        // Returns when the view or its context is missing. After this check the smart cast lets
        // the rest of the method treat emojiSvgaView as non-null.
        if (emojiSvgaView?.context == null) {
            return
        }
        // A null parse result ends the call. The three fields below are read with get(...).asInt,
        // so the JSON must carry each of them as a number.
        val jsonBody = JsonUtils.fromJson(roomMessageCommand.tinyContent, com.google.gson.JsonObject::class.java) ?: return
        val picIndex = jsonBody.get("picIndex").asInt
        val seatId = jsonBody.get("seatId").asInt
        val emojiId = jsonBody.get("emojiId").asInt
        // Only messages whose seatId is 100 are played, and any other seat value is ignored here.
        if (seatId == 100) {
            val bean = EmojiMessageBean()
            bean.picIndex = picIndex
            bean.seatId = seatId
            bean.emojiId = emojiId
            // Resolves the sender by uid and nickname and stores the result back on the command,
            // so later readers of the command see it too.
            roomMessageCommand.userInfo = SmGatewayManager.getInstance().getUserInfo(roomMessageCommand.fromUid, roomMessageCommand.fromNickName)
            try {
                // The bean receives the clone, and the profile image is then set on that clone
                // rather than on the command's userInfo. A CloneNotSupportedException is printed
                // and skips playback.
                bean.userBean = roomMessageCommand.userInfo.clone() as UserInfo
                bean.userBean.profile_image = UserInfo.getUserProfileImageLocal(roomMessageCommand.userInfo, true)
                if (emojiSvgaView.context == null) {
                    return
                }
                // Without a cached emoji list nothing plays. Otherwise the first entry whose id
                // matches the message's emojiId is loaded, and the loop stops there.
                val emojiEntities = LiveGiftCache.emojiList ?: return
                for (emojiInfoEntity in emojiEntities) {
                    if (emojiInfoEntity.getEmojiId() == bean.emojiId) {
                        handleSvga(emojiInfoEntity, emojiSvgaView, bean)
                        break
                    }
                }
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Plays a typed emoji, which also needs a still frame from the SVGA images keyed by picIndex
     * as a string. For example, picIndex 3 looks up images["3"]; if that frame is missing, nothing
     * is shown. For type 1, after the single pass the still frame stays for 2000 ms, then fades
     * out over 500 ms, and the view is hidden when the fade ends.
     */
    @JvmStatic
    fun showTypedEmojiSvga(emojiSvgaView: SVGAImageView?, videoItem: SVGAVideoEntity, emojiBean: EmojiMessageBean, emojiInfo: EmojiInfoEntity) {
        if (emojiSvgaView?.context == null) {
            return
        }
        val drawable = SVGADrawable(videoItem)
        val bitmap = videoItem.images["" + emojiBean.picIndex]
        if (bitmap != null) {
            emojiSvgaView.setImageDrawable(drawable)
            // With one loop, onFinished fires after a single pass. Because clearsAfterStop clears
            // the drawable at that point, the still bitmap is set explicitly afterwards.
            emojiSvgaView.clearsAfterStop = true
            emojiSvgaView.loops = 1
            // isPlayed is set before starting, so a second call with the same bean only resets the
            // drawable and plays nothing.
            if (!emojiBean.isPlayed) {
                emojiBean.isPlayed = true
                emojiSvgaView.startAnimation()
                emojiSvgaView.visibility = View.VISIBLE
                emojiSvgaView.callback = object : SVGACallback {
                    override fun onStep(i: Int, v: Double) {
                    }

                    override fun onPause() {
                    }

                    override fun onRepeat() {
                    }

                    override fun onFinished() {
                        // The type is checked again inside the callback. Calls coming from
                        // handleSvga are already routed here only for type 1.
                        if (emojiInfo.getType() == 1) {
                            emojiSvgaView.setImageBitmap(bitmap)
                            // The loaded fade animation has its duration overridden to 500 ms
                            // here.
                            val animation = AnimationUtils.loadAnimation(emojiSvgaView.context, R.anim.fade_out_emoji)
                            animation.duration = 500
                            animation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {}
                                override fun onAnimationRepeat(animation: Animation) {}
                                override fun onAnimationEnd(animation: Animation) {
                                    emojiSvgaView.visibility = View.GONE
                                }
                            })
                            // Handler() binds to the calling thread's looper, so onFinished has to
                            // run on a looper thread. The fade starts 2000 ms after the animation
                            // ends.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    emojiSvgaView.startAnimation(animation)
                                }
                            }, 2000)
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays a plain emoji once and hides the view when it finishes. Unlike showTypedEmojiSvga, it
     * needs no picIndex frame and leaves no still image behind.
     */
    @JvmStatic
    fun showEmojiSvga(emojiSvgaView: SVGAImageView?, videoItem: SVGAVideoEntity, emojiBean: EmojiMessageBean) {
        if (emojiSvgaView?.context == null) {
            return
        }
        val drawable = SVGADrawable(videoItem)
        emojiSvgaView.setImageDrawable(drawable)
        emojiSvgaView.clearsAfterStop = true
        emojiSvgaView.loops = 1
        if (!emojiBean.isPlayed) {
            emojiBean.isPlayed = true
            emojiSvgaView.startAnimation()
            emojiSvgaView.visibility = View.VISIBLE
            emojiSvgaView.callback = object : SVGACallback {
                override fun onStep(i: Int, v: Double) {
                }

                override fun onPause() {}
                override fun onRepeat() {}

                override fun onFinished() {
                    emojiSvgaView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Stops any running animation on the view, then builds the local SVGA path and loads it
     * through GiftSvgaLoader. The emoji type decides which show method receives the loaded entity.
     */
    @JvmStatic
    private fun handleSvga(emojiInfo: EmojiInfoEntity, emojiSvgaView: SVGAImageView?, bean: EmojiMessageBean) {
        emojiSvgaView?.stopAnimation()
        val clone = emojiInfo.clone() as EmojiInfoEntity
        val svgaFile = clone.getImageSvga()
        // Drops everything up to and including the first '/', so "emoji/a.svga" becomes "a.svga".
        // When there is no '/', indexOf gives -1 and the whole string is kept.
        val realFilePath = svgaFile.substring(svgaFile.indexOf("/") + 1)
        // The trimmed name is appended to definePath as is, with no separator added between them.
        val localFilePath = EmojiConfig.getInstance().definePath + realFilePath
        GiftSvgaLoader.load(localFilePath, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (emojiInfo.getType() == 1) {
                    showTypedEmojiSvga(emojiSvgaView, videoItem, bean, emojiInfo)
                } else {
                    showEmojiSvga(emojiSvgaView, videoItem, bean)
                }
            }

            override fun onError() {
                //TODO erro handle
            }
        })
    }

    /**
     * Looks up the user through SmGatewayManager. When that returns null and uId is the current
     * room bean's creator, it builds a UserInfo from the creator fields with the Founder role;
     * otherwise the result can be null. Through the overloads, Java callers get an empty uName by
     * default.
     */
    @JvmStatic
    @JvmOverloads
    fun findUserInfo(uId: Long, uName: String? = ""): UserInfo? {
        var userInfo: UserInfo? = null
        // also assigns the lookup result to userInfo before the null test, so a user found by the
        // gateway is returned unchanged.
        if (SmGatewayManager.getInstance().getUserInfo(uId, uName).also { userInfo = it } == null) {
            if (PartyStatusUtils.getRoomBean() != null && uId == PartyStatusUtils.getRoomBean().creatorId) {
                userInfo = UserInfo()
                userInfo?.uid = PartyStatusUtils.getRoomBean().creatorId
                userInfo?.nickName = PartyStatusUtils.getRoomBean().creatorName
                userInfo?.profile_image = PartyStatusUtils.getRoomBean().creatorProfileImage
                userInfo?.roles= arrayListOf<Int>(KTVMemberRole.Founder.id)
            }
        }
        return userInfo;
    }

    /**
     * Returns the pendant type converted with toInt(), or 0 when the bean, its pendant info or its
     * type is null.
     */
    @JvmStatic
    fun getPendantType(userInfoExtraBean: UserInfoExtraBean?): Int {
        return userInfoExtraBean?.portraitPendantInfo?.type?.toInt() ?: 0;
    }

    @JvmStatic
    fun getPendantSmallRes(userInfoExtraBean: UserInfoExtraBean?): String? {
        return userInfoExtraBean?.portraitPendantInfo?.webpRes?.smallRes;
    }

    /**
     * Unlike getPendantSmallRes, a missing url gives an empty string rather than null, although
     * the declared return type still allows null.
     */
    @JvmStatic
    fun getPendantUrl(userInfoExtraBean: UserInfoExtraBean?): String? {
        return userInfoExtraBean?.portraitPendantInfo?.url ?: ""
    }


    /**
     * Returns 0 for a null user, and also when extraBean.verifiedInfo or its verifiedType is null.
     */
    @JvmStatic
    fun getVerifiedType(userInfo: UserInfo?): Int {
        return if (userInfo == null) 0 else userInfo.extraBean.verifiedInfo?.verifiedType
                ?: 0
    }

    @JvmStatic
    fun getUserVerifiedType(userInfo: UserModel?): Int {
        return userInfo?.verifiedInfo?.verifiedType ?: 0
    }


    /**
     * Collects the gateway UserInfo for each seat with a positive userId, skipping seats the
     * gateway cannot resolve. If none are found, one creator entry is added: the gateway's user,
     * else one built from the room's creator fields, else null when the room is null. So the list
     * is empty only for a null state, and it may hold a single null element.
     */
    @JvmStatic
    fun getSeatUserInfos(state: KtvRoomState?): ArrayList<UserInfo?> {
        if (state == null) {
            return ArrayList<UserInfo?>()
        }
        val result = arrayListOf<UserInfo?>()
        state.seats?.forEach {
            if (it.userId > 0) {
                SmGatewayManager.getInstance().getUserInfo(it.userId, it.userName)?.let { user ->
                    result.add(user)
                }
            }

        }
        if (result.isEmpty()) {
            // When the room is missing, the creator id defaults to 0, so the gateway is then asked
            // for uid 0.
            result.add(SmGatewayManager.getInstance().getUserInfo(state.room?.creatorId ?: 0L, state.room?.creatorName)
                    ?: if (state.room != null) UserInfo().also {
                        it.uid = state.room?.creatorId ?: 0L
                        it.nickName = state.room?.creatorName
                        it.profile_image = state.room?.creatorProfileImage
                    } else null)
        }
        return result
    }

    /**
     * Lists the active singer and, for a chorus that has queueExtra, the chorus partner. Each is
     * added only when its uid is positive and the gateway resolves it, so a fully resolved chorus
     * gives two entries. When nothing is found and a room bean exists, one creator entry is built,
     * without the Founder role that findUserInfo sets.
     */
    @JvmStatic
    fun getSingerUserInfos(state: KtvRoomState?): ArrayList<UserInfo> {
        val result = arrayListOf<UserInfo>()
        state?.singer?.let { singer ->
            if (Singer.isSingerActive(singer)) {
                // 歌手的信息
                if (singer.uid > 0) {
                    SmGatewayManager.getInstance().getUserInfo(singer.uid)?.let { user ->
                        result.add(user)
                    }
                }
                // 判断是不是合唱
                if (singer.queueExtra != null && singer.isChorus) {
                    singer.queueExtra.chorus_uid.takeIf { it > 0 }?.let { uid ->
                        SmGatewayManager.getInstance().getUserInfo(uid)?.let { chorusUser ->
                            result.add(chorusUser)
                        }
                    }
                }
            }
        }
        if (result.isEmpty() && PartyStatusUtils.getRoomBean() != null) {
            result.add(UserInfo().also {
                it.nickName = PartyStatusUtils.getRoomBean().creatorName
                it.uid = PartyStatusUtils.getRoomBean().creatorId
                it.profile_image = PartyStatusUtils.getRoomBean().creatorProfileImage
            })
        }
        return result
    }

    /**
     * 计算扣除导航栏高度后的可用区域比例
     */
    fun calcAvailableRatio(context: Context?, availableArea: Int): Float {
        // Gives the share of availableArea left after the navigation bar; for example, an area of
        // 2000 with a bar height of 120 gives 1880 / 2000 = 0.94. It returns 1 when there is no
        // context, no navigation bar, a non-positive area, or a ratio outside (0, 1), such as a
        // bar as tall as the area.
        if (context != null && ScreenUtils2.hasNavigationBar(context) && availableArea > 0) {
            // toFloat on the divisor keeps the division in floating point; integer division would
            // truncate 0.94 to 0.
            val ratio: Float = (availableArea - ScreenUtils.getNavigationBarHeight()) / availableArea.toFloat()
            if (0f < ratio && ratio < 1f) {
                return ratio
            }
        }
        return 1f
    }

    /**
     * 是否应该要屏蔽点击事件
     */
    fun shouldBlockAction(context: Context): Boolean {
        return !ScreenUtils2.hasNavigationBar(context) && !RoomManager.getRoomData().isMultiMode
    }

    /**
     * 判断用户是否可以操作房间
     */
    fun isRoomOperator(state: KtvRoomState?): Boolean {
        // A missing state or room gives false, as does any roomMode other than 0 or 1.
        val room = state?.room ?: return false
        return when (room.roomMode) {
            0 -> state.hasQueueItem() || state.isMeReadyChorus() || state.isMeSinging() || state.host
            1 -> state.swapping
            else -> false
        }
    }

    /**
     * A room action needs a signed-in user: a tourist is asked to sign in (the login page) and
     * true is returned, so the caller stops; a signed-in user passes (false).
     */
    @JvmStatic
    fun checkLoginWithDefault(context: Context?): Boolean {
        // The sign-in result goes to NoOpBooleanConsumer and is ignored. True is returned right
        // away, without waiting for the sign-in outcome.
        if (!UserManager.isTourist()) {
            return false
        }
        LoginStatusHelper(context).requireLogin(true, null).subscribe(NoOpBooleanConsumer)
        return true
    }

    /** The user is one of the room's broadcasters (its contract singers). */
    @JvmStatic
    fun isAnchor(manager: RoomManager): Boolean = manager.getRoomData().relation.isContractSinger

    /**
     * A null context returns true without making any request. For a logged-in user,
     * requireLogin(false, null) is subscribed with after, or with the no-op consumer when after is
     * null, and true is returned. Otherwise nothing is requested and the method returns false.
     */
    @JvmOverloads
    fun checkLoginThen(context: Context?, after: Consumer<Boolean>? = null): Boolean {
        if (context == null) {
            return true
        }
        return if (UserManager.isLogin()) {
            LoginStatusHelper(context).requireLogin(false, null).subscribe(after ?: NoOpBooleanConsumer)
            true
        } else false
    }

    /**
     * 判断是否是礼物挑战通知
     */
    fun isGiftChallengeNotify(command: RoomMessageCommand?): Boolean {
        return command != null && command.notifyType == 2 && command.giftChallengeItem != null
    }

    /**
     * 创建用户头像点击span;
     */
    fun createUserSpan(fragment: PartyFragment2, userInfo: UserInfo): ClickableSpan {
        // A MultiVoiceBottomFragment gets a span bound to the fragment itself. Any other
        // PartyFragment2 gets a span built from its child fragment manager and advanceListener.
        return if(fragment is MultiVoiceBottomFragment){
            FragmentUserSpan(fragment,userInfo)
        }else {
            FragmentManagerUserSpan(fragment.childFragmentManager, fragment.advanceListener, userInfo)
        }
    }

    /**
     * 是否是派对房的Scheme
     */
    @JvmStatic
    fun isPartyRoomLink(linkedUrl: String?, roomID: String?): Boolean {
        if (linkedUrl.isNullOrEmpty() || roomID.isNullOrEmpty()) {
            return false
        }
        return try {
            // Matches only when the URI host is party_room and its roomId query parameter equals
            // roomID exactly, so roomId=42 matches "42" but not "042". Parse failures are printed
            // and count as no match.
            val parseUri = Uri.parse(linkedUrl)
            "party_room" == parseUri.host && roomID == parseUri.getQueryParameter("roomId")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 设置在线人数的View的显示
     */
    @JvmStatic
    fun setOnlineNumberStyle(onlineNumber: TextView, isUserRecharged: Boolean, isLockPassword: Boolean) {
        // All three styles share this end padding. The locked style takes precedence over the
        // recharged style when both flags are set.
        val paddingEnd = ResourceUtils.getDimension(R.dimen.ktv_online_number_padding_end).toInt()
        when {
            isLockPassword -> {
                onlineNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ktvlib_room_lock_icon_small, 0, 0, 0)
                onlineNumber.compoundDrawablePadding = ResourceUtils.getDimension(R.dimen.ktv_online_number_drawable_padding).toInt()
                onlineNumber.setTextColor(ResourceUtils.getColor(R.color.ktv_online_number_text_color))
                onlineNumber.setPaddingRelative(ResourceUtils.getDimension(R.dimen.ktv_online_number_padding_start).toInt(), 0, paddingEnd, 0)
            }
            isUserRecharged -> {
                // The recharged style uses the privilege variants of the icon, drawable padding,
                // text colour and start padding.
                onlineNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_party_viewer_num_privilege, 0, 0, 0)
                onlineNumber.compoundDrawablePadding = ResourceUtils.getDimension(R.dimen.ktv_online_number_drawable_padding_on_privilege).toInt()
                onlineNumber.setTextColor(ResourceUtils.getColor(R.color.ktv_online_number_text_color_on_privilege))
                onlineNumber.setPaddingRelative(ResourceUtils.getDimension(R.dimen.ktv_online_number_padding_start_on_privilege).toInt(), 0, paddingEnd, 0)
            }
            else -> {
                // The default style uses the same padding and colour as the locked style, and only
                // the icon differs.
                onlineNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_party_viewer_num, 0, 0, 0)
                onlineNumber.compoundDrawablePadding = ResourceUtils.getDimension(R.dimen.ktv_online_number_drawable_padding).toInt()
                onlineNumber.setTextColor(ResourceUtils.getColor(R.color.ktv_online_number_text_color))
                onlineNumber.setPaddingRelative(ResourceUtils.getDimension(R.dimen.ktv_online_number_padding_start).toInt(), 0, paddingEnd, 0)
            }
        }
    }
}
