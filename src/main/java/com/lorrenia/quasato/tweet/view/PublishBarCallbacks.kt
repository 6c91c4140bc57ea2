/*
 * Defines the listener through which a publish bar reports resend and delete taps, passing its
 * current, possibly null, view model.
 */
package com.lorrenia.quasato.tweet.view

import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel

interface PublishBarCallbacks {

    interface PublishActionListener {
        /**
         * 用户点击了重新上传
         */
        fun onResendClicked(viewModel: TrendTweetPublishBarViewModel?)

        /**
         * 用户点击了删除
         */
        fun onDeleteClicked(viewModel: TrendTweetPublishBarViewModel?)
    }
}
