/*
 * Declares two hooks that each receive a string-keyed data map.
 */
package com.lorrenia.quasato.trend.adapter3

interface TrendDataCallback {
    fun onRefreshed(data: Map<String, Any?>)

    fun onLoaded(data: Map<String, Any?>)
}
