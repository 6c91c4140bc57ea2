package com.lorrenia.quasato.online.bean

/**
 * Whether the user has recharged before (the first-recharge offer's state).
 */
class FirstRechargeStatus
