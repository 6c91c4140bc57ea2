/*
 * Family home screen, started through two companion helpers that both require a non-empty family
 * id. Back presses go first through registered BackHandlingFragments, then to the
 * FamilyBuildFragment in fm_family_build, then to the default handling. On resume, when the
 * preference read at construction is enabled, the first resume only queries SongNavigator and
 * caches the answer. Later resumes call openFamilyFeature whenever that cached answer was not
 * true.
 */
package com.lorrenia.quasato.familylib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.FragmentHost
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.SongNavigator
import com.lorrenia.quasato.familylib.ui.FamilyBuildFragment
import java.lang.ref.WeakReference

class FamilyHomeActivity : BaseActivity(), FragmentHost {

    companion object {
        fun launch(context: Context, familyId: String?) {
            if (familyId.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, FamilyHomeActivity::class.java).apply {
                putExtra("id", familyId)
            }

            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun launchWithOptions(context: Context, familyId: String?, srcollToMenu: String?, isMomentUpdate: Boolean?, pageIndex: Int?) {
            if (familyId.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, FamilyHomeActivity::class.java).apply {
                putExtra("id", familyId)
                putExtra("isSrcollToMenu", srcollToMenu)
                putExtra("isMomentUpdate", isMomentUpdate)
                putExtra("sub_page", pageIndex)
            }

            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Read once when the activity object is created, so a preference change only affects a new
     * instance.
     */
    private var featureEnabled = AppPreferences.familyBackgroundPlayControl
    /**
     * Null until the first query and never refreshed afterwards, so every later resume reuses the
     * first answer.
     */
    private var cachedState: Boolean? = null
    private val fragmentRefs = mutableListOf<WeakReference<BackHandlingFragment>>()
    override fun onBackPressed() {
        (fragmentRefs.size - 1 downTo 0).forEach { i ->
            val reference = fragmentRefs[i]
            val r = reference.get()
            if (r != null && r.isAdded) {
                if (r.onBackPressed()) return
            } else {
                fragmentRefs.remove(reference)
            }
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.fm_family_build) as? FamilyBuildFragment
        if (fragment != null) {
            fragment.onExitRequested()
        } else {
            super.onBackPressed()
        }
    }

    override fun registerFragment(fragment: BackHandlingFragment) {
        fragmentRefs.add(WeakReference(fragment))
    }

    override fun getPageName(): String {
        return "family_main"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_home)
    }

    override fun onResume() {
        super.onResume()
        if (featureEnabled) {
            val state = cachedState
            if (state != null) {
                // For example, if the first resume caches false, each later resume calls
                // openFamilyFeature.
                if (state != true) SongNavigator.openFamilyFeature()
            } else {
                cachedState = SongNavigator.queryFamilyFeature()
            }
        }
    }
}
