/*
 * Plain host for the family member layout, reported under the page name family_member.
 */
package com.lorrenia.quasato.familylib

import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity

class FamilyMembersActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_members)
    }

    override fun getPageName(): String {
        return "family_member"
    }
}
