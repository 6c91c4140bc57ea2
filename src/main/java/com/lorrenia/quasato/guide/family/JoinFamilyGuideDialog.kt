/*
 * Shows a dialog that suggests families to join, lists them with checkboxes, and sends one join
 * request for the checked ones. The dialog copies the model's family list into selectedFamilies
 * and hands that same list object to FamilyAdapter. The adapter adds and removes entries as
 * checkboxes change and reports back, so the join button's background follows whether anything is
 * checked. Tapping join runs submitJoin, which checks selection, network and an in-flight flag
 * before calling FamilyService.joinFamily with the collected ids. Each row also shows a
 * recommendation reason: either an optional icon with text, or up to two related users' avatars
 * with the first user's name.
 */
package com.lorrenia.quasato.guide.family

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.decoration.SpaceItemDecoration
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.bindViews
import com.lorrenia.framework.utils.ext.toIntOrZero
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.quasato.guide.family.bean.JoinFamilyGuideModel
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.disposables.Disposable

/**
 * Built from a JoinFamilyGuideModel, which supplies the title, description, button text, tips text
 * and the candidate families.
 */
class JoinFamilyGuideDialog(context: Context, private val model: JoinFamilyGuideModel) : AppCompatDialog(context) {
    private val tvTitle: TextView by bindView(R.id.title)
    private val tvDesc: TextView by bindView(R.id.desc)
    private val vClose: View by bindView(R.id.close)
    private val rcyFamilyList: RecyclerView by bindView(R.id.family_list)
    private val tvJoin: TextView by bindView(R.id.join)

    /**
     * Holds the checked families. It is shared by reference with FamilyAdapter, so the adapter's
     * edits are what submitJoin reads.
     */
    private val selectedFamilies = arrayListOf<FamilyInfoBean>()

    /**
     * Set when a join request is sent, so that repeated taps do not send duplicate requests. It is
     * cleared only by the request's second callback.
     */
    private var joining = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the close view or a back press can dismiss the dialog; touches outside it do not.
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawableResource(R.drawable.bg_join_family_guide_content)
        setContentView(R.layout.dialog_join_family_guide)

        // initViews runs after setContentView so that the bound views can be found in the inflated
        // layout.
        initViews()

        EventLogger.getInstance().logShow("join_family_guide_dialog", null, StateManager.getInstance().userId, null)
    }

    private fun initViews() {
        // Every family in the model starts out selected; a null familyList leaves the selection
        // empty.
        selectedFamilies.clear()
        model.familyList?.let {
            selectedFamilies.addAll(it)
        }

        tvTitle.text = model.title
        tvDesc.text = model.desc

        rcyFamilyList.layoutManager = LinearLayoutManager(context)
        // Draws the divider drawable between rows. drawLast is false, so no divider is drawn after
        // the final row.
        rcyFamilyList.addItemDecoration(SpaceItemDecoration(1, ResourceUtils.getDrawable(R.drawable.divider_join_family_guide_family_list)).apply { drawLast = false })

        vClose.setOnClickListener {
            EventLogger.getInstance().log("join_family_guide_dialog", "close", StateManager.getInstance().userId, null)
            dismiss()
        }

        tvJoin.text = model.button
        tvJoin.setOnClickListener {
            submitJoin()
        }

        // The adapter receives selectedFamilies itself, not a copy, so checkbox changes write
        // straight into the dialog's selection.
        val adapter = FamilyAdapter(context, model.familyList, selectedFamilies)
        adapter.listener = object : FamilyAdapter.OnSelectionChangedListener {
            override fun onSelectionChanged(selectedList: ArrayList<FamilyInfoBean>) {
                // Only called after a checkbox change, so the button keeps its layout-defined
                // background until the first toggle.
                updateButtonBackground(selectedList.isNotEmpty())
            }
        }
        rcyFamilyList.adapter = adapter
    }

    /**
     * The background only signals the state; the button stays clickable, and submitJoin enforces
     * the non-empty rule itself.
     */
    private fun updateButtonBackground(enabled: Boolean) {
        if (enabled) {
            tvJoin.setBackgroundResource(R.drawable.bg_join_family_guide_button_enable_selector)
        } else {
            tvJoin.setBackgroundResource(R.drawable.bg_join_family_guide_button_disabled)
        }
    }

    private fun submitJoin() {
        // 检查选择
        if (selectedFamilies.isEmpty()) {
            // Falls back to the built-in prompt when the model gives no joinTips.
            showToast(if (!TextUtils.isEmpty(model.joinTips)) model.joinTips else ResourceUtils.getString(R.string.join_family_guide_select_tips))
            return
        }
        // 检查网络
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToastResId(R.string.common_no_network)
            return
        }
        // 检查重复提交
        if (joining) {
            return
        }
        joining = true

        // Logs how many families are being joined, for example 3 when three rows are checked.
        val bizData = mapOf("family_count" to selectedFamilies.size)
        EventLogger.getInstance().log("join_family_guide_dialog", "join", StateManager.getInstance().userId, bizData)

        // 提交加入家族申请
        val ids: MutableList<Int> = arrayListOf()
        // Each id is converted with toIntOrZero. A family whose conversion throws is logged and
        // skipped, while the rest are still collected; a null id is skipped silently.
        selectedFamilies.forEach {
            try {
                it.id?.let { id ->
                    ids.add(id.toIntOrZero())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The first callback confirms the application and closes the dialog without clearing
        // joining. The second callback clears joining so a later tap can submit again.
        val job = FamilyService.joinFamily(PatchJoinFamilyRequest().apply { familyIds = ids }, true, Runnable {
            showToastResId(R.string.family_sent_application)
            dismiss()
        }, Runnable {
            joining = false
        })
        // The job is handed to LoginPromptManager only when it is a Disposable; any other return
        // value is ignored.
        if (job is Disposable) {
            LoginPromptManager.addDisposable(job)
        }
    }

    /**
     * Binds one row per family and mirrors each checkbox into the shared selectedList, notifying
     * listener after every change.
     */
    class FamilyAdapter(private val context: Context, private val families: List<FamilyInfoBean>?, private val selectedList: ArrayList<FamilyInfoBean>) : RecyclerView.Adapter<FamilyAdapter.FamilyViewHolder>() {
        interface OnSelectionChangedListener {
            fun onSelectionChanged(selectedList: ArrayList<FamilyInfoBean>)
        }

        var listener: OnSelectionChangedListener? = null

        override fun onBindViewHolder(holder: FamilyViewHolder, position: Int) {
            families?.let { list ->
                list.getOrNull(position)?.let {
                    ImageLoader2.with(context)
                        .load(it.coverUrl)
                        .placeholder(R.drawable.bg_join_family_guide_family_placeholder)
                        .centerCrop()
                        .transform(
                            com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtils.dip2px(4f)))
                        .into(holder.ivFamilyCover)
                    holder.tvFamilyName.text = it.name
                    // The old listener is removed first. Otherwise, setting isChecked on a
                    // recycled holder would fire the previous row's listener and edit the
                    // selection for the wrong family.
                    holder.cbCheck.setOnCheckedChangeListener(null)
                    holder.cbCheck.isChecked = selectedList.contains(it)
                    holder.cbCheck.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            // The contains check keeps the family from being added twice when it
                            // is already selected.
                            if (!selectedList.contains(it)) {
                                selectedList.add(it)
                            }
                        } else {
                            selectedList.remove(it)
                        }
                        listener?.onSelectionChanged(selectedList)
                    }
                    // Tapping the row, rather than the checkbox, opens that family's page and logs
                    // the tap.
                    holder.itemView.setOnClickListener { view ->
                        FamilyService.openFamilyPage(view.context, it.id)
                        EventLogger.getInstance().log("join_family_guide_dialog", "fam_info", StateManager.getInstance().userId, null)
                    }
                    bindReason(it, holder)
                }
            }
        }

        /**
         * Chooses between three layouts. With no reason, all reason views are hidden. With no
         * relation users, an optional icon is shown before the HTML text. With users, up to two
         * avatars are shown before a formatted "friends" sentence.
         */
        private fun bindReason(bean: FamilyInfoBean, holder: FamilyViewHolder) {
            val reason = bean.reason
            if (reason == null) {
                holder.avtReasonIcon.visibility = View.GONE
                holder.avtReasonRelation.visibility = View.GONE
                holder.tvRecommendReason.visibility = View.GONE
                return
            }
            val params: LinearLayout.LayoutParams = holder.tvRecommendReason.layoutParams as LinearLayout.LayoutParams
            // The margin is reset to 4dp on every bind because recycled rows keep the params from
            // their last bind. It drops to 0 only when neither an icon nor avatars precede the
            // text.
            params.marginStart = DensityUtils.dip2px(4f)
            val users = reason.relationUsers
            if (users.isNullOrEmpty()) {
                holder.avtReasonRelation.visibility = View.GONE
                val icon = reason.icon
                if (icon.isNullOrEmpty()) {
                    params.marginStart = 0
                    holder.avtReasonIcon.visibility = View.GONE
                } else {
                    holder.avtReasonIcon.visibility = View.VISIBLE
                    holder.avtReasonIcon.setAvatarUrl(icon)
                }
                holder.tvRecommendReason.text = Html.fromHtml(reason.text ?: "")
            } else {
                // relationShipAvatars are the same two views as avtReasonIcon and
                // avtReasonRelation. With one user who has an avatar, index 0 is shown and index 1
                // is hidden; extra users beyond two are ignored.
                for (i in 0 until 2) {
                    val avatar = users.getOrNull(i)?.avatar
                    if (avatar.isNullOrEmpty()) {
                        holder.relationShipAvatars[i].visibility = View.GONE
                    } else {
                        holder.relationShipAvatars[i].visibility = View.VISIBLE
                        holder.relationShipAvatars[i].setAvatarUrl(avatar)
                    }
                }
                val name = users.getOrNull(0)?.stageName ?: ""
                // The first user's stage name is shortened to fit within 100dp at the small
                // secondary text size before it is inserted into the reason string.
                val stageNamez = StringUtils.cutString(name, ResourceUtils.getDimension(R.dimen.text_small_secondary), ResourceUtils.dip2px(100), 20)
                val reasonText = ResourceUtils.getString(R.string.join_family_guide_recommend_friends_reason, stageNamez, reason.text)
                holder.tvRecommendReason.text = ResourceUtils.toSpanned(reasonText)
            }
            holder.tvRecommendReason.layoutParams = params
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_join_family_guide_family, parent, false)
            return FamilyViewHolder(view)
        }

        override fun getItemCount(): Int {
            // A null family list yields an empty list rather than an error.
            return families?.size ?: 0
        }

        class FamilyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvFamilyName: TextView by bindView(R.id.family_name)
            val tvRecommendReason: TextView by bindView(R.id.recommend_reason)
            /**
             * Bound to the same ids as relationShipAvatars, so bindReason can reach these views by
             * name or by index.
             */
            val avtReasonIcon: AvatarView by bindView(R.id.avt_reason0)
            val avtReasonRelation: AvatarView by bindView(R.id.avt_reason1)
            val relationShipAvatars: List<AvatarView> by bindViews(R.id.avt_reason0, R.id.avt_reason1)
            val ivFamilyCover: ImageView by bindView(R.id.family_cover)
            val cbCheck: CheckBox by bindView(R.id.join_check)
        }
    }
}
