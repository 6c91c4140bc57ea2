/*
 * Declares the family operations that FamilyService forwards to, as a Service2 so it can be
 * fetched by Service2.get.
 */
package com.lorrenia.quasato.familyinterface

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.quavarex.service.api.annotation.InitialTag
import com.quavarex.service.api.annotation.ServiceProvider
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.zeldaplugin.provider.Service2

/**
 * The implementation is named as a string, so renaming that class requires updating it here.
 */
@ServiceProvider(implementation = "com.lorrenia.quasato.familylib.FamilyProvider")
interface IFamilyService : Service2 {
    @InitialTag
    fun init()

    /**
     * Results are typed Any?, so callers cast them to whatever the implementation returns.
     */
    fun runFamilyTask(familyId: String?, joinGroup: Boolean, callback: Runnable?): Any?
    fun runFamilyAction(familyId: String?, action: String?, joinGroup: Boolean, onSuccess: Runnable?, onFailure: Runnable?): Any?
    fun openFamily(context: Context?)
    /**
     * Parameters here are nullable even where FamilyService passes non-null values, so
     * implementations must accept null.
     */
    fun openFamilyPage(context: Context?, OpenFromGroup: String?, tabKey: String?, joinGroup: Boolean?, joinPut: Int?)
    fun openFamilyById(context: Context?, familyId: String?)
    fun openFamilyList(context: Context?)
    fun getFamilyStatus(): Any?
    fun joinFamily(request: PatchJoinFamilyRequest?, joinGroup: Boolean, onSuccess: Runnable?, onFailure: Runnable?): Any?
    fun showFamilyDialog(fragmentManager: FragmentManager?, groupId: String?)

}
