/*
 * Listener interface for a publish bar with primary and secondary actions, both receiving the
 * bar's view model.
 */
package com.lorrenia.quasato.publish.view

import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel

interface PublishBarListeners {
    interface Listener {
        fun onPrimaryAction(model: TrendRecordingPublishBarViewModel)
        fun onSecondaryAction(model: TrendRecordingPublishBarViewModel)
    }
}
