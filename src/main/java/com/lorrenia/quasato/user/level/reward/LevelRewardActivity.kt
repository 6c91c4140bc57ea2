/*
 * Lists the user's level rewards and handles switching decorations on and off. onCreate and the
 * empty-view retry both ask the presenter to load the rewards. The presenter sends the rows back
 * through showRewards, and the adapter shows them. When a decoration row changes, onActiveChanged
 * opens a confirmation dialog. Confirming sends the new state to the presenter. Cancelling passes
 * the model back to the adapter through updateDecoration, the same call the presenter uses through
 * the view.
 */
package com.lorrenia.quasato.user.level.reward

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class LevelRewardActivity : BaseMvpActivity<RewardContract.RewardContractPresenter, RewardContract.RewardContractView>(), RewardContract.RewardContractView, DecorationRewardComponent.DecorationActiveListener {

    private val mToolbar by bindView<Toolbar>(R.id.toolbar)
    private val mRecyclerView by bindView<RecyclerView>(R.id.recycler_view)
    private val mNoContentView by bindView<NoContentView>(R.id.view_no_content)
    /**
     * The adapter gets this activity, which also implements DecorationActiveListener.
     */
    private val mAdapter by lazy {
        RewardComponentAdapter(this)
    }
    private val mProgress by lazy {
        STProgress(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LevelRewardActivity::class.java))
        }
    }

    override fun createPresenter(): RewardContract.RewardContractPresenter = RewardPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_level_reward)
        setupListeners()

        presenter.loadRewards()
    }

    private fun setupListeners() {
        // The toolbar's up arrow goes through onBackPressed, so it behaves like the system back
        // key.
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // This retry is the second place that calls loadRewards; the empty view is switched by
        // setEmptyState.
        mNoContentView.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                presenter.loadRewards()
            }
        })

        mRecyclerView.adapter = mAdapter
        mRecyclerView.itemAnimator = com.quavarex.lego.util.b_2()
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * isActive is the requested state. true asks to confirm switching the decoration on, and false
     * asks to confirm switching it off.
     */
    override fun onActiveChanged(isActive: Boolean, model: DecorationRewardComponent.Model) {
        if (isActive) {
            showActivateDialog(model)
        } else {
            showDeactivateDialog(model)
        }
    }

    /**
     * The template is formatted with the title. The same title is then passed to the style and
     * color span helpers with bold and the primary title color.
     */
    private fun showActivateDialog(model: DecorationRewardComponent.Model) {
        ActivateDecorationDialog(this)
            .setMessage(StringUtils.setColorSpan(
                StringUtils.setStyleSpan(SpannableStringBuilder(ResourceUtils.getString(R.string.user_activate_decoration_template, model.title)), model.title, android.graphics.Typeface.BOLD),
                model.title,
                R.color.text_title_color_primary
            ))
            .setActivateText(ResourceUtils.getString(R.string.user_text_activate))
            .setActivateListener {
                presenter.onDecorationActiveChanged(true, model)
            }
            .setCancelListener {
                // Cancelling, by button or back key, gives the unchanged model back to the adapter
                // without calling the presenter.
                mAdapter.updateDecoration(model)
            }
            .show()
    }

    /**
     * This mirrors showActivateDialog, with the deactivate template and button text, and it sends
     * false to the presenter.
     */
    private fun showDeactivateDialog(model: DecorationRewardComponent.Model) {
        ActivateDecorationDialog(this)
            .setMessage(StringUtils.setColorSpan(
                StringUtils.setStyleSpan(SpannableStringBuilder(ResourceUtils.getString(R.string.user_deactivate_decoration_template, model.title)), model.title, android.graphics.Typeface.BOLD),
                model.title,
                R.color.text_title_color_primary
            ))
            .setActivateText(ResourceUtils.getString(R.string.user_text_deactivate))
            .setActivateListener {
                presenter.onDecorationActiveChanged(false, model)
            }
            .setCancelListener {
                mAdapter.updateDecoration(model)
            }
            .show()
    }

    /**
     * The list holds Any, so each row's type is left to the adapter.
     */
    override fun showRewards(models: List<Any>) {
        mAdapter.setData(models)
    }

    override fun updateDecoration(model: DecorationRewardComponent.Model) {
        mAdapter.updateDecoration(model)
    }

    override fun setEmptyState(empty: Boolean) {
        if (empty) {
            mNoContentView.show()
        } else {
            mNoContentView.hide()
        }
    }

    override fun showLoading() {
        mProgress.show(false, true)
    }

    override fun hideLoading() {
        mProgress.dismiss()
    }
}
