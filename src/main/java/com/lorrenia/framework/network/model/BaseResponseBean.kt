package com.lorrenia.framework.network.model

/**
 * The base of the beans that a server answer is read into (by Gson, through the API's converter).
 */
open class BaseResponseBean
