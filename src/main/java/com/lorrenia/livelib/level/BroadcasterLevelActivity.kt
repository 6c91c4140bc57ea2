/*
 * onCreate builds a LiveLevelPresenter for the uid extra and starts it, and onDestroy stops it.
 * The presenter answers through showLiveLevel, showLoading and hideLoading. showLiveLevel fills
 * the level text, the experience bar and its text, and loads the icon. emptyTip is the only view
 * the other two callbacks change.
 */
package com.lorrenia.livelib.level

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveLevelBean
import com.lorrenia.livelib.contract.LiveLevelContract
import com.lorrenia.livelib.presenter.LiveLevelPresenter

/** A host's broadcaster level (the user of the "uid" extra): the level, its icon and the experience toward the next one. */
class BroadcasterLevelActivity : BaseActivity(), LiveLevelContract.View2<LiveLevelBean> {

    private val levelIcon: ImageView by bindView(R.id.iv_live_level_icon)
    private val levelText: TextView by bindView(R.id.tv_live_level)
    private val experienceBar: ProgressBar by bindView(R.id.pb_live_level_experience)
    private val experienceText: TextView by bindView(R.id.tv_live_level_experience)
    private val emptyTip: TextView by bindView(R.id.tv_live_level_empty)
    private lateinit var presenter: LiveLevelPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_activity_broadcaster_level)
        findViewById<View>(R.id.imb_backward).setOnClickListener { finish() }
        // A missing uid extra gives 0, which is passed on as it is.
        presenter = LiveLevelPresenter(this, intent.getLongExtra("uid", 0L))
        presenter.start()
    }

    override fun onDestroy() {
        // Stopped before super.onDestroy, pairing the start in onCreate.
        presenter.stop()
        super.onDestroy()
    }

    override fun showLiveLevel(bean: LiveLevelBean) {
        // Without data it returns early and leaves emptyTip as it was.
        val data = bean.data ?: return
        emptyTip.visibility = View.GONE
        levelText.text = getString(R.string.live_level_value, data.level)
        // The bar's max is the next level's experience and its progress is the current experience,
        // both as Int. For example, 350 toward 1000 fills 35 percent, and the text below shows
        // both numbers.
        experienceBar.max = data.nextLevelExperience.toInt()
        experienceBar.progress = data.experience.toInt()
        experienceText.text = getString(R.string.live_level_experience, data.experience, data.nextLevelExperience)
        ImageLoader2.with(this).load(data.levelIcon).into(levelIcon)
    }

    /** The level could not be had: the page says so. */
    override fun showLoading() {
        emptyTip.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        emptyTip.visibility = View.GONE
    }

    /**
     * Empty: the presenter is built in onCreate rather than handed in.
     */
    override fun setPresenter(presenter: LiveLevelContract.Presenter?) {}
}
