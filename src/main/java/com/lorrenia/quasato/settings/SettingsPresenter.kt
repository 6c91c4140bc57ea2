/*
 * Abstract presenter bound to SettingsView, whose subclasses refresh settings and update a setting
 * from a privacy string.
 */
package com.lorrenia.quasato.settings

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class SettingsPresenter : BasePresenter<SettingsView>() {

    abstract fun refreshSettings()

    abstract fun updateSetting(privacy: String)

    override fun getViewClass(): Class<SettingsView> {
        return SettingsView::class.java
    }
}
