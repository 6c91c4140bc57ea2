/*
 * Hosts a FamilyAlbumBuildFragment for the album passed as the "album_info" parcelable, or null
 * when none was passed. start puts the album in a bundle under the key that onCreate reads. Back
 * presses go entirely to the fragment's handleBackOrSubmit instead of the default behaviour.
 */
package com.lorrenia.quasato.familylib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.familylib.bean.FamilyAlbumInfo
import com.lorrenia.quasato.familylib.ui.FamilyAlbumBuildFragment

class FamilyAlbumBuildAndEditActivity : BaseActivity() {
    private var albumInfo: FamilyAlbumInfo? = null
    private var fragment: FamilyAlbumBuildFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_album_build_and_edit)
        val extras = intent
        // The key must match the one start uses; putExtras merges the bundle into the intent
        // extras, so getParcelableExtra finds it.
        albumInfo = extras?.getParcelableExtra("album_info")
        fragment = FamilyAlbumBuildFragment.newInstance(albumInfo)
        fragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.container, it).commit()
        }
    }

    /**
     * super is never called, so back never finishes the activity by itself; with no fragment, back
     * does nothing.
     */
    override fun onBackPressed() {
        if (fragment != null) {
            fragment!!.handleBackOrSubmit()
        }
    }

    companion object {
        /**
         * With a null context the intent is built but nothing is started.
         */
        fun start(context: Context?, albumInfo: FamilyAlbumInfo?){
            val intent = Intent(context, FamilyAlbumBuildAndEditActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("album_info", albumInfo)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }

    }
}
