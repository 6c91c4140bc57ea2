/*
 * Event carrying a user info object that receivers may replace.
 */
package com.lorrenia.voicex.event

import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class UserInfoEvent(var userInfo: UserInfo)
