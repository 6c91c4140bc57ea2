package com.lorrenia.quasato.user.model

/**
 * Posted on logout: the account that left, its tokens, its account type and whether the server keeps
 * this device registered for it (a plain logout does; logging out "all" does not).
 */
data class LogoutEvent(val userModel: UserModel?, val accessToken: String?, val oauthTokenSecret: String?, val thirdParty: Int?, val keepDevice: Boolean)
