package com.lorrenia.framework.fragment

/**
 * A pager's page that its host tells when the user pages to it (onVisible) and away from it
 * (onInvisible), so that it loads and runs only while it is shown.
 */
open class LazyLoadFragment : BaseFragment2() {

    /**
     * saveState: the page is shown again with the state it kept, not opened anew.
     */
    @JvmOverloads
    open fun onVisible(saveState: Boolean = false) {
    }

    open fun onInvisible() {
    }
}
