package com.lorrenia.livelib.bean

/**
 * The live hall's lives.
 */
class LiveDataBean {
    /** One page of a category's lives. */
    class LiveData
}
