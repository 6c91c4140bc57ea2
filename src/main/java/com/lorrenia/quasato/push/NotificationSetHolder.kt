/*
 * Wraps a single NotificationSetRequest in a read-only holder object.
 */
package com.lorrenia.quasato.push

import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest

class NotificationSetHolder(
    val request: NotificationSetRequest
)
