package com.lorrenia.framework.base

/** The app's base activity, under the name that the content pages cast their host to. */
typealias SMBaseActivity = com.lorrenia.framework.fragment.BaseActivity
