/*
 * Turns an incremental-sync prop message into a gift playback model. parseData decodes the bytes
 * as SendPropMsg. handleIncrSyncData copies the sender and receiver ids and nicknames plus the
 * optional prop, lucky box and experience parts, then calls assembleGiftPlayModel. That method
 * reads those fields, looks both users up through SmGatewayManager and fills playGift. toString
 * and log2File render the same fields, the second only into the IncrSync log.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync

import com.google.protobuf.InvalidProtocolBufferException
import com.lorrenia.log.AppLogger
import com.lorrenia.framework.smgateway.proto.SmGatewayProto
import com.lorrenia.live.model.ExpInfo
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.model.GiftPropsInfo
import com.lorrenia.live.model.LuckyBoxInfo
import com.lorrenia.live.model.PropInfo
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.model.UserModel

class IncrSyncRoomProp @Throws(InvalidProtocolBufferException::class) constructor(data: ByteArray) : IncrSyncData<SmGatewayProto.SendPropMsg>(data) {
    var fromUid: Long = 0
    var toUid: Long = 0
    var fromNickName: String? = null
    var toNickName: String? = null
    var propInfo: PropInfo? = null
    var luckyBoxInfo: LuckyBoxInfo? = null
    var expInfo: ExpInfo? = null
    var playGift: GiftPlayModel? = null
    var fromUserInfo: UserInfo? = null
    var toUserInfo: UserInfo? = null

    @Throws(InvalidProtocolBufferException::class)
    override fun parseData(data: ByteArray): SmGatewayProto.SendPropMsg {
        return SmGatewayProto.SendPropMsg.parseFrom(data)
    }

    override fun handleIncrSyncData(data: SmGatewayProto.SendPropMsg) {
        fromUid = data.getFromUid()
        toUid = data.getToUid()
        fromNickName = data.getFromNickName()
        toNickName = data.getToNickName()
        if (data.hasProp()) {
            propInfo = PropInfo().parseProto(data.getProp())
        }

        // A lucky box is kept only when it is present and its id is nonzero; otherwise
        // luckyBoxInfo stays null and reaches the model as null.
        if (data.hasLuckyBox() && data.getLuckyBox().getId() != 0) {
            luckyBoxInfo = LuckyBoxInfo().parseProto(data.getLuckyBox())
            luckyBoxInfo?.sourceType = 2
        }

        if (data.hasExpInfo()) {
            expInfo = ExpInfo().parseProto(data.getExpInfo())
        }
        // Must run after the three optional parts are parsed, since the model copies propInfo,
        // luckyBoxInfo and expInfo as they stand at this point.
        assembleGiftPlayModel()
    }

    private fun assembleGiftPlayModel() {
        // A new model replaces any earlier one on each call, so no gift data carries over between
        // calls.
        playGift = GiftPlayModel()
        playGift?.apply {
            gift = GiftInfoModel()
            // The prop icon URL fills both the icon and the play image, and the SVGA URL fills
            // both download fields. Without a prop these are null, type becomes 0 and count
            // becomes 1.
            gift.iconUrl = propInfo?.iconUrl
            gift.playImageUrl = propInfo?.iconUrl
            gift.downloadUrl = propInfo?.svgaUrl
            gift.img_bag = propInfo?.svgaUrl
            gift.type = propInfo?.type ?: 0
            count = propInfo?.count ?: 1
            toUserId = toUid
            // Sender details come from SmGatewayManager, keyed by uid and nickname. fromUser is
            // built only when that lookup returns non-null, and pendant and verified info are
            // copied only when extraBean exists.
            fromUserInfo = SmGatewayManager.getInstance().getUserInfo(fromUid, fromNickName)
            fromUserInfo?.let {
                val fromUser = UserModel()
                fromUser.userID = fromUid.toString()
                fromUser.stageName = it.nickName
                fromUser.avatar = it.profile_image
                if (it.extraBean != null) {
                    fromUser.portraitPendantInfo = it.extraBean.portraitPendantInfo
                    fromUser.verifiedInfo = it.extraBean.verifiedInfo
                }
                this.fromUser = fromUser
            }
            toUserInfo = SmGatewayManager.getInstance().getUserInfo(toUid, toNickName)
            // The receiver lookup result goes to parseFromUserInfo even when it is null.
            toUser = UserInfo.parseFromUserInfo(toUserInfo)
            // The qualifier makes the right side read this object's field instead of a same-named
            // member of the model.
            luckyBoxInfo = this@IncrSyncRoomProp.luckyBoxInfo
            expInfo = this@IncrSyncRoomProp.expInfo
            // the exp info is optional in the message
            val exp = expInfo
            if (exp != null) {
                gift.setPropsFormat(GiftPropsInfo.PropsFormat().apply {
                    setPlay_type(exp.playType)
                    setValue_exp(exp.incr)
                })
            }
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(super.toString())
        sb.append("IncrSyncRoomProp{")
        sb.append(", fromUid=").append(fromUid)
        sb.append(", fromNickName='").append(fromNickName).append('\'')
        sb.append(", toUid=").append(toUid)
        sb.append(", luckyBoxInfo=").append(luckyBoxInfo?.toString())
        sb.append(", expInfo=").append(expInfo?.toString())
        sb.append(", propInfo=").append(propInfo?.toString())
        sb.append(", playGift=").append(playGift?.toString())
        sb.append(", fromUserInfo=").append(fromUserInfo?.toString())
        sb.append(", toUserInfo=").append(toUserInfo?.toString())
        sb.append(", toNickName='").append(toNickName).append('\'')
        sb.append('}')
        return sb.toString()
    }

    /**
     * The string is built only when AppLogger is enabled, so disabled logging costs one check.
     * Unlike toString, the output leaves out super.toString().
     */
    override fun log2File() {
        if (AppLogger.isEnabled()) {
            val sb = StringBuilder()
            sb.append("IncrSyncRoomProp{")
            sb.append(", fromUid=").append(fromUid)
            sb.append(", fromNickName='").append(fromNickName).append('\'')
            sb.append(", toUid=").append(toUid)
            sb.append(", luckyBoxInfo=").append(luckyBoxInfo?.toString())
            sb.append(", expInfo=").append(expInfo?.toString())
            sb.append(", propInfo=").append(propInfo?.toString())
            sb.append(", playGift=").append(playGift?.toString())
            sb.append(", fromUserInfo=").append(fromUserInfo?.toString())
            sb.append(", toUserInfo=").append(toUserInfo?.toString())
            sb.append(", toNickName='").append(toNickName).append('\'')
            sb.append('}')
            AppLogger.log("IncrSync", sb.toString())
        }
    }
}
