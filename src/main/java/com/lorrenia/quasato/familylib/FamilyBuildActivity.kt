/*
 * Hosts the family creation screen and opens it only for users who pass the login check. Back
 * presses go to registered BackHandlingFragments newest first. After that they go to the
 * FamilyBuildFragment in fm_family_build, which decides how to exit. The activity's default back
 * handling runs only when that fragment is absent.
 */
package com.lorrenia.quasato.familylib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.FragmentHost
import com.lorrenia.quasato.familylib.ui.FamilyBuildFragment
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

class FamilyBuildActivity : BaseActivity(), FragmentHost {
    private val fragmentRefs = mutableListOf<WeakReference<BackHandlingFragment>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_build)
    }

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
        // The build fragment gets the final say, so the activity is not closed directly while that
        // fragment is present.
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

    override fun getPageName(): String = "create_family"

    companion object {
        /**
         * Requests login through requireLogin and lets BuildCheckConsumer open the build page once
         * the result arrives.
         */
        fun startFamilyBuild(context: Context?) {
            LoginStatusHelper(context).requireLogin(false, UserLoginConfig.postTip)
                    .subscribe(BuildCheckConsumer(context))
        }

        class BuildCheckConsumer(private val context: Context?) : Consumer<Boolean> {
            override fun accept(auth: Boolean) {
                // Opens the page only when the login check returned true and a context was given;
                // otherwise nothing happens.
                if (auth && context != null) {
                    val intent = Intent(context, FamilyBuildActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }
}
