package com.lorrenia.quasato.online.event

import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * A gift (a family privilege's prop) to play in the room that is open, for the user who got it.
 */
class GiftPlayEvent(
    val playModel: GiftPlayModel,
    val userInfo: UserInfo?,
    val familyInfo: FamilyInfoBean?
)
