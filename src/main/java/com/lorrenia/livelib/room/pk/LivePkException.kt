package com.lorrenia.livelib.room.pk

/**
 * @Desc PK错误码
 */
class LivePkException(val errorCode: Int) : RuntimeException() {

}
