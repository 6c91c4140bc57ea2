package com.lorrenia.quasato.online.bean.danmu

/**
 * An entrance to animate: danType 1 a member (object a UserInfo), 2 a VIP's mount (object a
 * HorseInfosBean.HorseInfoData).
 */
class DanBaseItem(
    @JvmField val danType: Int,
    @JvmField val `object`: Any?
)
