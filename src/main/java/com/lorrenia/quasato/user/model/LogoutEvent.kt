package com.lorrenia.quasato.user.model

/** Posted on logout: the account that left, its tokens and its account type. */
data class LogoutEvent(val userModel: UserModel?, val accessToken: String?, val oauthTokenSecret: String?, val thirdParty: Int?)
