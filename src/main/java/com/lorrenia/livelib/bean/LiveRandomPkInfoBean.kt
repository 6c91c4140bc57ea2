package com.lorrenia.livelib.bean

/**
 * The state of a random PK match.
 */
class LiveRandomPkInfoBean
