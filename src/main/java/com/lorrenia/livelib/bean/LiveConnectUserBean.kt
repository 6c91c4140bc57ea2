package com.lorrenia.livelib.bean

/**
 * The users on a call with the host, or asking for one.
 */
class LiveConnectUserBean
