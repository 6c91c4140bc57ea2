/*
 * Shows an album detail screen whose main fragment sits at R.id.fm_family_album_detail. A photo
 * preview fragment may be layered on top, and back removes that preview first. Otherwise the back
 * press goes to the detail fragment.
 */
package com.lorrenia.quasato.familylib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.familylib.ui.FamilyAlbumDetailFragment
import com.lorrenia.quasato.familylib.ui.FamilyPhotoPreviewFragment

class FamilyAlbumDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_album_detail)
    }

    override fun getPageName(): String {
        return "family_album_detail"
    }


    override fun onBackPressed() {
        // The preview is found by a tag equal to FamilyPhotoPreviewFragment's simple class name,
        // so whatever adds it must use that tag.
        val detailFragment = supportFragmentManager.findFragmentByTag(FamilyPhotoPreviewFragment::class.java.simpleName)
        // With a preview open, back only fades it out. Otherwise super runs only when the
        // safe-call chain yields null, such as when no FamilyAlbumDetailFragment sits at that id.
        if (detailFragment != null) {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                remove(detailFragment)
                commit()
            }
        } else {
            (supportFragmentManager.findFragmentById(R.id.fm_family_album_detail) as? FamilyAlbumDetailFragment)?.onBackPressed() ?: super.onBackPressed()
        }
    }


    companion object {
        /**
         * A null or empty id starts nothing. A non-Activity context has no task to join, so
         * FLAG_ACTIVITY_NEW_TASK is added.
         */
        fun start(context: Context, id: String?) {
            if (id.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, FamilyAlbumDetailActivity::class.java)
            intent.putExtra("id", id)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
