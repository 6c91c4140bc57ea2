/*
 * Fragments register through FragmentHost, and a back press is offered to them before the
 * activity's default back handling runs.
 */
package com.lorrenia.quasato.familylib

import android.os.Bundle
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.FragmentHost
import java.lang.ref.WeakReference

/**
 * A family's info page (the link imy://family/info/?id=ID, DeepLinks' family info link): hosts
 * FamilyModifyFragment, whose editors get the back press first.
 */
class FamilyInfoActivity : BaseActivity(), FragmentHost {
    private val fragmentRefs = mutableListOf<WeakReference<BackHandlingFragment>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_info)
    }

    override fun onBackPressed() {
        // The latest registered fragment gets the press first. A weak reference does not keep a
        // destroyed fragment alive, and a detached fragment is skipped.
        for (reference in fragmentRefs.reversed()) {
            val fragment = reference.get()
            if (fragment != null && fragment.isAdded && fragment.onBackPressed()) return
        }
        super.onBackPressed()
    }

    override fun registerFragment(fragment: BackHandlingFragment) {
        fragmentRefs.add(WeakReference(fragment))
    }

    override fun getPageName(): String = "family_info"
}
