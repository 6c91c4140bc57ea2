package com.lorrenia.quasato.share.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel
import io.reactivex.disposables.Disposable

/**
 * 分享后页面的家族推荐pop
 */
class ShareRecommendFamilyFragment : BaseFragment() {

    private var recommendFamily: ShareRecommendFamilyModel? = null // 推荐家族Bean
    private var sharedRecommend = false // 是否分享后的推荐家族

    private val tvRecordDesc: TextView by bindView(R.id.tv_title)
    private val tvFamilyDesc: TextView by bindView(R.id.tv_family_desc)
    private val tvFamilyName: TextView by bindView(R.id.tv_family_name)
    private val ivFamilyCover: ImageView by bindView(R.id.iv_family_cover)
    private val ivFamilyLevel: ImageView by bindView(R.id.iv_family_level)
    private val ivRecommend: ImageView by bindView(R.id.iv_recommend)
    private val lytFamily: View by bindView(R.id.lyt_family_container)
    private val btnApply: Button by bindView(R.id.btn_apply)
    private val btnSeeMore: TextView by bindView(R.id.btn_see_more)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys must match those written in newInstance; with no arguments the recommendation is
        // null and the source falls back to "recording_cancel".
        recommendFamily = arguments?.getString("recommend_family")?.let { JsonUtils.fromJson(it, ShareRecommendFamilyModel::class.java) }
        sharedRecommend = arguments?.getBoolean("is_shared_recommend") ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_solo_share_recommend_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindData()

        EventLogger.getInstance().logShow(familySource(), "family_recommend", null, null)
    }

    private fun bindData() {
        // A null or empty description keeps the title text from the layout.
        if (!recommendFamily?.recordDesc.isNullOrEmpty())
            tvRecordDesc.text = recommendFamily?.recordDesc

        // When the recommendation or its family is null, the family views keep their layout
        // defaults, but the click handlers below are still attached.
        recommendFamily?.run {
            // 推荐家族
            family?.run {
                tvFamilyName.text = name
                tvFamilyDesc.text = recommendFamily?.recommendReason
                tvFamilyName.text = name
                if (!coverUrl.isNullOrEmpty()) {
                    ImageLoader2.with(ivFamilyCover).load(coverUrl).transform(RoundedCorners(ResourceUtils.dp2px(2))).into(ivFamilyCover)
                }
                ImageLoader2.with(ivRecommend)
                    .load(recommendFamily?.recommendIcon)
                    .placeholder(R.drawable.icon_shar_record_family_desc)
                    .transform(CenterCrop())
                    .into(ivRecommend)

                // The level badge is hidden when its icon is null or empty, so no placeholder
                // shows for families without a level.
                if (TextUtils.isEmpty(level?.icon)) {
                    ivFamilyLevel.visibility = View.GONE
                } else {
                    ivFamilyLevel.visibility = View.VISIBLE
                    ImageLoader2.with(ivFamilyLevel)
                        .load(level?.icon)
                        .placeholder(R.drawable.family_place_holder)
                        .into(ivFamilyLevel)
                }
            }
        }
        // 跳转到家族
        lytFamily.setOnClickListener {
            // The family id is passed as is, including null when no family was given.
            UrlRouter.openUrl(context, DeepLinks.getFamilyHomeUrl(recommendFamily?.family?.id))
            logButtonClick(it.id)
        }

        // 申请加入
        btnApply.setOnClickListener {
            // Inside the Runnable, it is still the clicked view, since the Runnable takes no
            // parameter. Apply clicks are logged only when this callback runs, not on every tap.
            FamilyService.runFamilyTask(recommendFamily?.family?.id, true, Runnable {
                (it as Button).isEnabled = false
                it.text = ResourceUtils.getString(R.string.family_home_operate_applied)
                logButtonClick(it.id)
            }).also {
                // Only a Disposable result is registered with addDisposable; other results are not
                // tracked by the fragment.
                if (it is Disposable) {
                    addDisposable(it)
                }
            }
        }
        /// 查看更多
        btnSeeMore.setOnClickListener {
            context?.run { FamilyService.openFamily(this) }
            logButtonClick(it.id)
        }
    }

    /**
     * Both the show event and every click event use this source, so it decides which funnel they
     * count in.
     */
    private fun familySource() = if (sharedRecommend) "recording_result" else "recording_cancel" // 分享后的和废弃的两个推荐家族,写死两个来源

    /**
     * Click codes: 2 for apply, 3 for see more, 1 for anything else (the family container).
     */
    private fun logButtonClick(id: Int) {
        LinkedHashMap<String, Any>().run {
            when (id) {
                R.id.btn_apply -> put("click", 2)
                R.id.btn_see_more -> put("click", 3)
                else -> put("click", 1)
            }
            EventLogger.getInstance().logClick(familySource(), "family_recommend", null, this)
        }
    }

    companion object {
        /**
         * 创建一个显示推荐加入家族界面的Fragment
         *
         * @param isShareAfter 是否是分享后的推荐
         */
        fun newInstance(recommendFamily: ShareRecommendFamilyModel?, isShareAfter: Boolean): Fragment {
            // Arguments go through the Bundle so the fragment can read them again when it is
            // recreated.
            val fragment = ShareRecommendFamilyFragment()
            val args = Bundle()
            args.putString("recommend_family", recommendFamily?.let { JsonUtils.toJson(it) })
            args.putBoolean("is_shared_recommend", isShareAfter)
            fragment.arguments = args
            return fragment
        }
    }
}
