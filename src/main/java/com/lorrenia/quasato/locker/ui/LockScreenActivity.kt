package com.lorrenia.quasato.locker.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider
import com.lorrenia.quasato.liveinterfacelib.LiveInterface
import com.lorrenia.quasato.locker.LockerContract
import com.lorrenia.quasato.locker.LockerTypes
import com.lorrenia.quasato.locker.helper.LockerHelper
import com.lorrenia.quasato.locker.page.LockerPage
import com.lorrenia.quasato.locker.presenter.LockerPresenter
import com.lorrenia.quasato.player.PlayerUtil

/**
 * The lock screen of the given type (play, ktv, live, recommend): over the keyguard, the wallpaper
 * and the items the presenter loads. An item's action opens its page and leaves the lock screen.
 */
class LockScreenActivity : BaseMvpActivity<LockerContract.LockerPresenter, LockerContract.LockerView>(),
    LockerContract.LockerView, LockerPage.LockerPageListener {

    private lateinit var cover: ImageView
    private lateinit var page: LockerPage

    override fun createPresenter(): LockerContract.LockerPresenter =
        LockerPresenter(intent?.getIntExtra(KEY_TYPE, LockerTypes.typeNone) ?: LockerTypes.typeNone)

    override fun getPageName(): String = "locker"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        setContentView(R.layout.activity_lock_screen)
        cover = findViewById(R.id.iv_cover_lock_screen)
        page = LockerPage(this, getPageName(), "locker")
        page.listener = this
        val list = findViewById<RecyclerView>(R.id.rv_lock_screen)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = page
        presenter.refresh()
    }

    override fun onResume() {
        super.onResume()
        LockerHelper.setLockerShown(true)
    }

    override fun onPause() {
        LockerHelper.setLockerShown(false)
        super.onPause()
    }

    override fun showCover(cover: Bitmap) {
        this.cover.setImageBitmap(cover)
    }

    /** The row at [count] (the play card) changed: it is drawn again. */
    override fun showCount(count: Int) {
        page.notifyItemChanged(count)
    }

    override fun showItems(list: List<Any>) {
        page.b(list)
    }

    /** The lock screen's own links go back to what runs (the play page, the party or live room). */
    override fun onPrimaryAction(action: String?) {
        when (action) {
            LockerTypes.playDetailUrl -> PlayerUtil.openPlayDetailIfOnline(this)
            LockerTypes.partyRoomUrl -> KtvFragmentProvider.openKtvRoom(this)
            LockerTypes.playLiveUrl -> LiveInterface.resumeLiveRoom()
            else -> if (!action.isNullOrEmpty()) UrlRouter.openUrl(this, action)
        }
        finish()
    }

    /** A suggestion's "more" link opens the list that it names. */
    override fun onSecondaryAction(action: String?) {
        if (!action.isNullOrEmpty()) UrlRouter.openUrl(this, action)
        finish()
    }

    companion object {
        private const val KEY_TYPE = "locker_type"

        @JvmStatic
        fun start(context: Context, type: Int) {
            val intent = Intent(context, LockScreenActivity::class.java)
                .putExtra(KEY_TYPE, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
        }
    }
}
