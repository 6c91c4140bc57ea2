/*
 * Shows a guide card that invites the user to join collabs. Once the view exists, it asks its
 * presenter to load a recommendation, and showRecommend fills in the waiting count and up to three
 * avatars before revealing the root layout. If the presenter reports through onGuideEmpty that
 * there is nothing to show, the fragment removes itself. Taps on the title, the count text or the
 * arrow all go to the Listener passed to newInstance.
 */
package com.lorrenia.quasato.general.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.bindViews
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.bean.CollabGuideRecommendRes
import com.lorrenia.quasato.general.collab.CollabGuidePresenter
import com.lorrenia.quasato.general.collab.CollabGuideView
import com.lorrenia.quasato.general.presenter.CollabGuidePresenterImpl

class CollabRecommendGuideFragment : MvpPageFragment<CollabGuidePresenter, CollabGuideView>(), View.OnClickListener, CollabGuideView {
    private val clRootView: View by bindView(R.id.cl_root)
    private val tvJoinTitle: TextView by bindView(R.id.tv_title)
    private val tvJoinNumb: TextView by bindView(R.id.tv_join_desc)
    private val avtAvatars: List<AvatarView> by bindViews(R.id.avt_avatar0, R.id.avt_avatar1, R.id.avt_avatar2)
    private val ivEnterCollabList: ImageView by bindView(R.id.iv_enter_collab_list)
    private var listener: Listener? = null

    interface Listener {
        fun onActionClick()
    }

    companion object {
        fun newInstance(listener: Listener?): CollabRecommendGuideFragment {
            return CollabRecommendGuideFragment().apply {
                this.listener = listener
            }
        }
    }

    override fun createPresenter(): CollabGuidePresenter {
        return CollabGuidePresenterImpl()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collab_recommend_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvJoinTitle.setOnClickListener(this)
        tvJoinNumb.setOnClickListener(this)
        ivEnterCollabList.setOnClickListener(this)

        // Mirror the arrow for right-to-left layouts
        if (ResourceUtils.isRtl()) {
            ivEnterCollabList.scaleX = -1f
        } else {
            ivEnterCollabList.scaleX = 1f
        }

        avtAvatars.forEach { it.setBorder(R.color.white_fa, 2f) }

        presenter.loadRecommend()
    }

    override fun showRecommend(data: CollabGuideRecommendRes) {
        // The count text is replaced only when someone is waiting; for zero, the text from the
        // layout stays as it is.
        if (data.waitJoinNum > 0) {
            tvJoinNumb.text = ResourceUtils.getString(R.string.wait_for_join_collab, StringUtils.formatNumber(data.waitJoinNum))
        }
        // Each of the three avatar slots maps to the same index in joinAvatars. A null list, a
        // short list or an empty URL hides that slot, so a list with two URLs shows slots 0 and 1
        // and hides slot 2.
        repeat(3) {
            data.joinAvatars?.getOrNull(it).let { imgUrl ->
                if (imgUrl.isNullOrEmpty()) {
                    avtAvatars[it].visibility = View.GONE
                } else {
                    avtAvatars[it].visibility = View.VISIBLE
                    avtAvatars[it].load(imgUrl)
                }
            }
        }
        // The root layout is revealed only after the count and avatars have been set.
        clRootView.visibility = View.VISIBLE
    }

    override fun onGuideEmpty() {
        // commitAllowingStateLoss lets the removal go through even after state has been saved, at
        // the cost that the removal may not survive a state restore.
        fragmentManager?.beginTransaction()
                ?.remove(this)
                ?.commitAllowingStateLoss()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_title,
            R.id.tv_join_desc,
            R.id.iv_enter_collab_list -> listener?.onActionClick()
        }
    }

}
