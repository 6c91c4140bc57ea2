package com.lorrenia.quasato.online.bean

/**
 * Whether the user reached, or has taken, the gift of a single-recharge activity.
 */
class RechargeParticularCheckResponse
