/*
 * Routes family screens and actions through PreferenceStore.LogBridge.call, naming each route by
 * the "app" group and a path string and passing the arguments in order.
 */
package com.lorrenia.quasato.familyinterface

import android.content.Context

import androidx.fragment.app.Fragment

import com.lorrenia.framework.module.bridge.PreferenceStore
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

object FamilyRouter {
    /**
     * Casts the routed result to Fragment, so a null or non-Fragment result throws; the other two
     * fragment getters work the same way.
     */
    fun getMomentFragment(familyId: String?, joinFamily: Boolean?): Fragment {
        return PreferenceStore.LogBridge.call("app", "/getFamilyMomentFragment", familyId, joinFamily) as Fragment
    }

    fun getSingFragment(familyId: String?, joinFamily: Boolean?): Fragment {
        return PreferenceStore.LogBridge.call("app", "/getFamilySingFragment", familyId, joinFamily) as Fragment
    }

    fun getCoverFragment(familyId: String?, joinFamily: Boolean?): Fragment {
        return PreferenceStore.LogBridge.call("app", "/getFamilyCoverFragment", familyId, joinFamily) as Fragment
    }

    fun jumpToProfile(context: Context, familyId: String?) {
        // Skips the call when familyId is null; the trailing null is passed as the last route
        // argument.
        familyId?.let {
            PreferenceStore.LogBridge.call("app", "/jump2ProfileActivity", context, familyId, null)
        }
    }

    fun shareFamily(bean: FamilyInfoBean?, action: List<Int>? = null) {
        PreferenceStore.LogBridge.call("app", "/shareFamily", bean, action)
    }

    fun downloadPicture(url: String?, `object`: String?, palette: String? = null, quality: Int? = null): String? {
        // Unlike the fragment getters, a null result is allowed here.
        return PreferenceStore.LogBridge.call("app", "/downloadPicture", url, `object`, palette, quality) as String?
    }
}
