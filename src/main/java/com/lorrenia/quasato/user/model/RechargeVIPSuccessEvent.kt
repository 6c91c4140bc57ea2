package com.lorrenia.quasato.user.model

/** Posted after a VIP recharge: the user and the level reached. */
class RechargeVIPSuccessEvent(val userId: String?, val level: Int)
