/*
 * Wraps a single mutable Int that starts at zero in an object.
 */
package com.lorrenia.quasato.trend.adapter

class IntHolder {
    var value: Int = 0
}
