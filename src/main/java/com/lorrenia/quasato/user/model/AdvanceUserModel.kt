package com.lorrenia.quasato.user.model

/**
 * A user with the decoration fields that tail lights are built from (level, VIP, noble, streamer
 * level, family and tail light entry); all of them stand in [UserModel].
 */
class AdvanceUserModel : UserModel()
