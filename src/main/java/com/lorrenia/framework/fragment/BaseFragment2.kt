package com.lorrenia.framework.fragment

/**
 * A fragment that is a page of its own in the event logs: it names its page (its class by default)
 * and the source it was opened from (the "SOURCE" argument by default).
 */
open class BaseFragment2 : BaseFragment() {

    override fun getCurrentPageName(): String? = javaClass.simpleName

    /**
     * The name of the part of the page that is showing (a tab, say); the page name by default.
     */
    open fun getSubPageName(): String? = getCurrentPageName()
}
