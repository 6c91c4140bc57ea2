package com.lorrenia.livelib.bean

/**
 * The call requests that a host removes.
 */
class LiveVideoCallDeleteListBean
