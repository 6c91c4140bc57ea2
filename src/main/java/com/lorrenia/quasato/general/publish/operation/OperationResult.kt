package com.lorrenia.quasato.general.publish.operation

import com.lorrenia.quasato.general.publish.JobException

/**
 * 执行操作结果
 */
class OperationResult<Result> {
    /**
     * 数据
     */
    var result: Result? = null
    /**
     * 异常
     */
    var error: JobException? = null
    /**
     * 是否失败
     */
    var failed : Boolean =false
    /**
     * 是否成功（failed 的反面）
     */
    var success: Boolean
        get() = !failed
        set(value) { failed = !value }
}
