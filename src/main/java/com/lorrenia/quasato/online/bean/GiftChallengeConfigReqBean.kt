package com.lorrenia.quasato.online.bean

/**
 * The body that saves a room's gift challenge settings.
 */
class GiftChallengeConfigReqBean
