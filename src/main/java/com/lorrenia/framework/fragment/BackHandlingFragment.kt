package com.lorrenia.framework.fragment

import android.content.Context

/**
 * A fragment that may consume the back press: it registers with its activity when that is a
 * FragmentHost, and onBackPressed returns true when it handled the press.
 */
open class BackHandlingFragment : BaseFragment3() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? FragmentHost)?.registerFragment(this)
    }

    /**
     * False (the default) leaves the press to the activity.
     */
    open fun onBackPressed(): Boolean = false
}
