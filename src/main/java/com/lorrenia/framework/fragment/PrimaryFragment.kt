package com.lorrenia.framework.fragment

/**
 * A page fragment that is told when it becomes its pager's primary page, or stops being it
 * ([onPrimary]), as [BaseFragment3] reports it.
 */
abstract class PrimaryFragment : BaseFragment3() {

    abstract fun onPrimary(isPrimary: Boolean)

    override fun onPrimaryChanged(primary: Boolean) {
        onPrimary(primary)
    }
}
