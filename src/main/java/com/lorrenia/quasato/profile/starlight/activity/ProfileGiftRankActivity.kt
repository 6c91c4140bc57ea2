/*
 * Shows one user's gift ranking, either the gifts the user sent or the gifts they received, as a
 * list that StarlightPresenter fills through the StarlightContract.View callbacks. onCreate reads
 * the intent extras into rankType, userId, categoryTitle and giftRankCount, builds the list, and
 * then asks the presenter for the first page. The presenter answers with showStarList and showUid,
 * and it drives the container states (content, empty, loading). Row clicks, follow clicks and the
 * unfollow dialog all go back to the presenter, which reports a changed row through showRank.
 */
package com.lorrenia.quasato.profile.starlight.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.model.StarModel
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView
import com.lorrenia.quasato.profile.starlight.StarlightContract
import com.lorrenia.quasato.profile.starlight.StarlightPresenter
import com.lorrenia.quasato.profile.starlight.adapter.StarlightRankAdapter
import com.lorrenia.quasato.user.UserManager

class ProfileGiftRankActivity : BaseMvpActivity<StarlightContract.Presenter, StarlightContract.View>(), View.OnClickListener, StarlightRankAdapter.OnItemClickListener, StarlightContract.View {

    private val container by bindView<ContentContainer>(R.id.profile_gift_rank_container)
    private val back by bindView<ImageButton>(R.id.profile_gift_rank_imb_backward)
    private val title by bindView<TextView>(R.id.profile_gift_rank_txt_title)
    private val tip by bindView<ImageButton>(R.id.profile_gift_rank_imb_rule)
    private val recyclerView by bindView<XRecyclerView>(R.id.contentcontainer_content)
    /**
     * Bound to the same view id as tip; finishRefresh makes it visible.
     */
    private val guideBtn by bindView<ImageButton>(R.id.profile_gift_rank_imb_rule)

    private var headerView: View? = null
    private var adapter: StarlightRankAdapter? = null
    /**
     * Holds the receive ranking until parseIntent replaces it with the "rank_type" extra.
     */
    private var rankType: Int = StarlightPresenter.receiveRankType
    private var categoryTitle: String? = null
    private var giftRankCount: String? = null
    /**
     * Falls back to the signed-in user's id, and parseIntent keeps this value when the intent has
     * no "userId" extra.
     */
    private var userId: String = UserManager.currentUserId() ?: ""

    fun pageName(): String = "profile"

    fun pageLocationName(): String = "profile_page_starlight_rank"

    override fun createPresenter(): StarlightContract.Presenter {
        return StarlightPresenter(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.profile_gift_rank_activity)
        // Must run before setupRecyclerView, because the adapter, the empty message and the logged
        // event all read rankType and userId.
        parseIntent(intent)
        setupRecyclerView()
        presenter.loadPage(userId, rankType)
    }

    private fun parseIntent(intent: Intent?) {
        if (intent != null) {
            // The elvis operator keeps the default user id when the extra is absent.
            userId = intent.getStringExtra("userId") ?: userId
            rankType = intent.getIntExtra("rank_type", StarlightPresenter.receiveRankType)
            categoryTitle = intent.getStringExtra("category_title")
            giftRankCount = intent.getStringExtra("gift_rank_count")
        }
    }

    /**
     * Picks one of four empty messages from two facts: is this the send ranking, and is this the
     * viewer's own profile. For example, the send ranking on another user's profile gives
     * profile_his_or_her_star_rank_empty. Any rank type other than send counts as the gifters
     * case.
     */
    private fun updateEmptyView() {
        val msgResId = when {
            rankType == StarlightPresenter.sendRankType && UserManager.isCurrentUser(userId) -> R.string.profile_star_rank_empty
            rankType == StarlightPresenter.sendRankType && !UserManager.isCurrentUser(userId) -> R.string.profile_his_or_her_star_rank_empty
            UserManager.isCurrentUser(userId) -> R.string.profile_gifters_rank_empty
            else -> R.string.profile_his_or_her_gifters_rank_empty
        }
        container.setEmptyViewMsg(getString(msgResId))
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is told rankType at construction, so it cannot change for this screen.
        adapter = StarlightRankAdapter(this, rankType, this)
        adapter?.setCurrentUid(UserManager.currentUserId())
        recyclerView.adapter = adapter
        // Only loading more is enabled, so onRefresh is left empty, and reaching the end of the
        // list asks the presenter for the next batch.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(true)
        recyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                presenter.refresh()
            }
        })
        updateEmptyView()
        tip.setOnClickListener(this)
        back.setOnClickListener(this)
        container.setWarningClickListener(this)
        // Logs "top_fans" only for the receive ranking, and "contribute" for every other rank
        // type.
        EventLogger.getInstance().logShow(pageName(), if (rankType == StarlightPresenter.receiveRankType) {
            "top_fans"
        } else {
            "contribute"
        }, pageLocationName(), null)

    }

    override fun showMessage(title: String?, content: String?) {
        // The dialog is skipped entirely when either the title or the content is null.
        if (title != null && content != null) {
            MaterialDialog.Builder(this)
                    .title(title)
                    .content(content)
                    .show()
        }
    }

    override fun showUid(src: String) {
        // A non-empty category title from the intent always wins over the text the presenter
        // supplies.
        if (StringUtils.isEmpty(categoryTitle)) {
            title.text = src
        } else {
            title.text = categoryTitle
        }
    }

    override fun showStarList(list: List<StarModel>?) {
        // Runs on every list delivery, but the header is only built on the first one.
        adapter?.setItems(list)
        addHeaderView()
    }

    private fun addHeaderView() {
        // The null check keeps the header to a single row, so its icon and count are not refreshed
        // by later deliveries.
        if (headerView == null) {
            headerView = LayoutInflater.from(applicationContext).inflate(R.layout.item_rank_gift_header, recyclerView, false)
            recyclerView.addHeaderView(headerView)
            val iv_gift_rank_diamonds = headerView?.findViewById<AppCompatImageView>(R.id.iv_gift_rank_diamonds)
            val tv_gift_rank_count = headerView?.findViewById<AppCompatTextView>(R.id.tv_gift_rank_count)
            val tv_gift_rank_name = headerView?.findViewById<AppCompatTextView>(R.id.tv_gift_rank_name)
            // Send ranking: gifters icon, count in gold, and the contributed-total label.
            if (rankType == StarlightPresenter.sendRankType) {//礼物榜
                iv_gift_rank_diamonds?.setBackgroundResource(R.drawable.icon_live_hall_home_item_top_gifters)
                tv_gift_rank_count?.text = giftRankCount
                tv_gift_rank_count?.setTextColor(resources.getColor(R.color.live_gold_text_color))
                tv_gift_rank_name?.text = getString(R.string.gift_rank_contribute_total)
            } else if (rankType == StarlightPresenter.receiveRankType) {//主播榜
                iv_gift_rank_diamonds?.setBackgroundResource(R.drawable.icon_live_hall_home_item_top_stars)
                tv_gift_rank_count?.setTextColor(resources.getColor(R.color.live_star_text_color))
                tv_gift_rank_count?.text = giftRankCount
                tv_gift_rank_name?.text = getString(R.string.gift_rank_received_total)
            }
            // Redraws the list so the newly added header row shows.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.profile_gift_rank_imb_backward -> {
                finish()
            }
            R.id.profile_gift_rank_imb_rule -> {
                // The rule button passes the category title to the presenter, which replies
                // through showMessage.
                presenter.loadStarlight(categoryTitle)
            }
            // This id comes through the container's warning listener, and it reloads the page from
            // the start with the same user and rank type.
            R.id.ll_nodata_refresh -> {
                presenter.loadPage(userId, rankType)
            }
        }
    }

    override fun onItemClick(model: StarModel?, position: Int) {
        // The position goes to the presenter so that it can later call showRank with the same row
        // to redraw.
        presenter.updateRank(position, model)
    }

    override fun onFollowClick(model: StarModel?) {
        presenter.followUser(model)
    }

    override fun showRank(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    override fun showStar(starModel: StarModel) {
        // Builds a confirmation dialog for unfollowing this star, with the star's round portrait
        // and nickname.
        val view = LayoutInflater.from(applicationContext).inflate(R.layout.dialog_profile_unfollow, null)
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        dialog.setView(view)
        val dialogImage = view.findViewById<View>(R.id.avatar) as ImageView
        val dialogName = view.findViewById<View>(R.id.text_unfollow_name) as TextView
        val nameFomat = getString(R.string.dialog_unfollow_name_format)
        // The nickname is escaped because the formatted text is rendered as HTML
        val name = String.format(nameFomat, starModel.nick?.let { TextUtils.htmlEncode(it) })
        // The format string may hold HTML markup, so it is rendered through Html.fromHtml.
        dialogName.text = Html.fromHtml(name)
        val requestOptions = CircleCrop()
        // CircleCrop crops the portrait to a circle, and dontAnimate shows it without a fade.
        ImageLoader2.with(applicationContext).load(starModel.portrait).transform(requestOptions).dontAnimate().into(dialogImage)
        view.findViewById<View>(R.id.btn_unfollow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses only while the activity is alive, so the dialog is not touched after
                // the window is gone.
                if (!ActivityHelper.isActivityDestroyed(this@ProfileGiftRankActivity)) {
                    dialog.dismiss()
                }
                // The unfollow request goes to the presenter whether or not the dialog could be
                // dismissed.
                presenter.updateFollowState(false, starModel)
            }
        })
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ActivityHelper.isActivityDestroyed(this@ProfileGiftRankActivity)) {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    override fun showContent() {
        container.showContent()
    }

    override fun dismissDialog() {
        // Hides the container's loading indicator, not a separate dialog.
        container.hideLoading()
    }

    override fun showEmpty() {
        container.showEmpty()
    }

    override fun hideEmpty() {
        container.hideEmpty()
    }

    override fun finishRefresh() {
        // Reveals the rule button once the presenter reports that a load has finished.
        guideBtn.visibility = View.VISIBLE
    }

    override fun showLoading(isLoading: Boolean) {
        // Passes the presenter's loading flag to the list's load-more state.
        recyclerView.setLoadingState(isLoading)
    }

    companion object {
        /**
         * Opens the ranking of rankType (StarlightPresenter.sendRankType: the user's gifts sent,
         * receiveRankType: the gifts received) of userId, under title, with count shown in the header.
         */
        fun start(context: Context?, userId: String?, rankType: Int, title: String?, count: String?) {
            // A null context returns quietly without starting the screen.
            context ?: return
            context.startActivity(Intent(context, ProfileGiftRankActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("rank_type", rankType)
                    .putExtra("category_title", title)
                    .putExtra("gift_rank_count", count))
        }
    }
}
