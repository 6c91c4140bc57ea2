/*
 * Hosts the family group detail layout and acts as a FragmentHost. Fragments register through
 * registerFragment, and onBackPressed offers each back press to them, newest first, before the
 * default back handling. The list holds weak references, so the activity does not keep a
 * registered fragment alive.
 */
package com.lorrenia.chatlib.group.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.chatlib.R
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.FragmentHost
import java.lang.ref.WeakReference

class FamilyChatGroupDetailActivity : BaseActivity(), FragmentHost {

    companion object {
        fun start(context: Context, familyId: String?, targetId: String?) {
            // A null or empty familyId starts nothing and gives no signal to the caller.
            if (familyId.isNullOrEmpty()) return
            context.startActivity(Intent(context, FamilyChatGroupDetailActivity::class.java).apply {
                putExtra("family_id", familyId)
                putExtra("targetId", targetId)
            })
        }
    }

    private val fragments: MutableList<WeakReference<BackHandlingFragment>> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_chat_group)
    }

    override fun onBackPressed() {
        // Newest registered fragment gets the back press first; stale references are dropped.
        var i = fragments.size - 1
        while (i >= 0) {
            val weakReference = fragments[i]
            val fragment = weakReference.get()
            if (fragment != null && fragment.isAdded) {
                if (fragment.onBackPressed()) {
                    return
                }
            } else {
                // Removing the entry at index i only shifts entries the loop has already visited,
                // so counting down stays correct.
                fragments.remove(weakReference)
            }
            i--
        }
        // Reached only when no live, added fragment consumed the back press.
        super.onBackPressed()
    }

    /**
     * Duplicates are not checked: a fragment registered twice has two entries and can be asked
     * twice on one back press.
     */
    override fun registerFragment(fragment: BackHandlingFragment) {
        fragments.add(WeakReference(fragment))
    }

    override fun getPageName(): String {
        return "family_chat_group_detail"
    }

}
