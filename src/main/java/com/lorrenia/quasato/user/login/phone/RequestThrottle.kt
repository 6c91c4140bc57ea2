/*
 * A process-wide throttle. throttle returns true when the previous call came less than interval
 * milliseconds ago. Every call, throttled or not, resets the stored time.
 */
package com.lorrenia.quasato.user.login.phone

/**
 * 简单的请求限流
 */
class RequestThrottle {

    companion object {
        var lastRequestTime: Long = 0

        /**
         * @return true 被限流后返回 true
         */
        fun throttle(interval: Long = 600L): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            // Example with a 600 ms interval: calls at 1000 and 1400 give 400 < 600, so the result
            // is true and the stored time becomes about 1400. Steady tapping therefore stays
            // throttled.
            return (currentTimeMillis - lastRequestTime < interval).apply { 
                lastRequestTime = System.currentTimeMillis()
            }
        }
    }
}
