/*
 * Opens the given FromBean's deep link through UrlRouter, using the application instance instead
 * of the clicked view's context.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.general.bean.tweet.FromBean

class DeepLinkClickListener(private val fromBean: FromBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        UrlRouter.openUrlForResult(App.INSTANCE, fromBean.deepLink)
    }
}
