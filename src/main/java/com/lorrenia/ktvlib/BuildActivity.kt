/*
 * Hosts the KTV room build screen, choosing in onContentChanged between an edit fragment and a
 * create fragment from what the intent carries. Fragments that want back presses register through
 * FragmentHost and are held weakly. onBackPressed offers the press to them, newest first, before
 * falling back to the default.
 */
package com.lorrenia.ktvlib

import android.os.Bundle
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.FragmentHost
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.ktvlib.fragment.BuildCreateFragment
import com.lorrenia.ktvlib.fragment.BuildModifyFragment
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import java.lang.ref.WeakReference

/**
 * KTV创建或者编辑房间
 */
class BuildActivity : BaseActivity(), FragmentHost {

    /**
     * Weak references keep the activity from holding registered fragments alive; entries whose
     * fragment is gone or detached are pruned while handling back.
     */
    private val fragmentRefs = mutableListOf<WeakReference<BackHandlingFragment>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ktv_build)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        val roomBean = intent.getParcelableExtra<RoomBean>("ktv_room_bean")
        val extraBean =
            intent.getParcelableExtra<RoomExtraBean>("ktv_room_extra_bean")
        val roomId = intent.getStringExtra("roomId")
        val fragment = when {
            // Either bean selects edit mode ahead of roomId; if only roomBean is present, a new
            // RoomExtraBean is made to wrap it.
            roomBean != null || extraBean != null -> {
                BuildModifyFragment.newInstance(extraBean ?: RoomExtraBean().apply {
                    room = roomBean
                })
            }
            roomId != null -> {
                BuildModifyFragment.newInstanceWithRoomId(roomId.toLongOrZero())
            }
            else -> {
                BuildCreateFragment.newInstance()
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.stb_ktv_build, fragment)
            .commit()
    }

    override fun onBackPressed() {
        // Walking from the end asks the newest registration first, and removing the entry at i
        // never shifts the entries still to visit.
        var i = fragmentRefs.size - 1
        while (i >= 0) {
            val ref = fragmentRefs[i]
            val fragment = ref.get()
            if (fragment != null && fragment.isAdded) {
                if (fragment.onBackPressed()) {
                    return
                }
            } else {
                fragmentRefs.remove(ref)
            }
            i--
        }
        super.onBackPressed()
    }

    override fun registerFragment(fragment: BackHandlingFragment) {
        fragmentRefs += WeakReference<BackHandlingFragment>(fragment)
    }
}
