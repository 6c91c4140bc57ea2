/*
 * Helpers for online features. They format a millisecond countdown, build a gift-play model from
 * gift props and two users, and turn a comma-separated ID string into users looked up through
 * SmGatewayManager.
 */
package com.lorrenia.quasato.online.party

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.model.GiftPropsInfo
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.onlinelib.R
import com.lorrenia.quasato.user.model.UserModel
import java.util.concurrent.TimeUnit

object OnlineUtils {
    /**
     * 将毫秒值转换为时分秒的字符串
     */
    @JvmStatic
    fun formatCountdown(timeMill: Long): String {
        // Hours are not wrapped, only minutes and seconds. For example, 3,725,000 ms gives 1, 2
        // and 5, and 90,000,000 ms gives 25 hours.
        val hours = TimeUnit.MILLISECONDS.toHours(timeMill)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeMill) % TimeUnit.HOURS.toMinutes(1)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeMill) % TimeUnit.MINUTES.toSeconds(1)
        return ResourceUtils.getString(R.string.user_list_ktv_family_privilege_countdown_hms, hours, minutes, seconds)
    }

    /**
     * 创建一个礼物播放 model
     */
    @JvmStatic
    fun toGiftPlayModel(propInfo: GiftPropsInfo, fromUser: UserInfo, toUser: UserInfo): GiftPlayModel {
        // The full icon serves as both the icon and the playing image, and the full bag fills both
        // download fields. The count is always 1.
        val model = GiftPlayModel()
        val info = GiftInfoModel()
        info.apply {
            iconUrl = propInfo.full_icon
            playImageUrl = propInfo.full_icon
            downloadUrl = propInfo.full_bag
            img_bag = propInfo.full_bag
            type = propInfo.props_type
            propsFormat = propInfo.props_value_format
        }
        model.count = 1
        model.gift = info
        // from 还需要使用 UserInfo 转 UserModel
        model.fromUser = fromUser.transformToUserModel()
        model.toUser = toUser.transformToUserModel()
        return model
    }

    /**
     * 把字符串按照用户 ID 解析成 list
     */
    @JvmStatic
    fun parseUserInfoList(ids: String?): List<UserInfo> {
        val users = mutableListOf<UserInfo>()
        if (ids.isNullOrEmpty()) return users
        // Each ID is parsed exactly as split, with no trimming. For "1,x, 3" only 1 parses; the
        // other two throw, are logged and are skipped. IDs the gateway returns null for are
        // dropped, while order and duplicates are kept.
        val userIds = ids.split(",")
        if (userIds.isEmpty()) return users
        for (item in userIds) {
            try {
                val userId = item.toLong()
                val userInfo = SmGatewayManager.getInstance().getUserInfo(userId)
                userInfo?.let { users.add(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return users
    }

    /**
     * 把字符串按照用户 ID 解析成 list
     */
    @JvmStatic
    fun parseUserModelList(ids: String?): List<UserModel> {
        val users = mutableListOf<UserModel>()
        if (ids.isNullOrEmpty()) return users
        val userIds = ids.split(",")
        if (userIds.isEmpty()) return users
        // Uses the same parsing and skipping as parseUserInfoList, and converts each found user to
        // a UserModel.
        for (item in userIds) {
            try {
                val userId = item.toLong()
                val userInfo = SmGatewayManager.getInstance().getUserInfo(userId)
                userInfo?.let { users.add(it.transformToUserModel()) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return users
    }
}
