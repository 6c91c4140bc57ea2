package com.lorrenia.framework.fragment

/**
 * A page fragment whose Rx subscriptions (added through addDisposable) end when it is destroyed.
 */
open class BaseRxFragment : BaseFragment3()
