/*
 * Shows a rank's rules in a full-screen dialog, first as a text entry built from the rule bean's
 * title and rules and then as its images in rows of two. newInstance passes the bean as a
 * parcelable under "key_data". onViewCreated reads it back and, only if it is present, wires the
 * close actions, the adapters and the items. onCreateDialog and onStart size the window to match
 * its parent, clear its background and dim what lies behind. Without a bean the list gets no
 * adapter and neither close handler is set.
 */
package com.lorrenia.voicex.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankRuleBean
import com.lorrenia.voicex.rank.RankImageAdapter
import com.lorrenia.voicex.rank.RankRuleAdapter

/**
 * 榜单规则dialog
 */
class RankRuleDialog : BaseFragment() {
    private lateinit var ivClose: ImageView
    private lateinit var recyImageContent: RecyclerView
    private var ruleBean: RankRuleBean? = null
    private val adapter = LegoAdapter()

    companion object {
        fun newInstance(data: RankRuleBean): RankRuleDialog {
            return RankRuleDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("key_data", data)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rank_rule_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivClose = view.findViewById(R.id.close)
        recyImageContent = view.findViewById(R.id.rule_image_content_recy)
        ruleBean = arguments?.getParcelable("key_data")
        ruleBean?.let { ruleBean ->
            ivClose.setOnClickListener { this.dismiss() }
            // Tapping anywhere on the root view also dismisses the dialog, not only the close
            // icon.
            view.findViewById<View>(R.id.root_view).setOnClickListener { this.dismiss() }
            val layoutManage = LinearLayoutManager(context)
            adapter.a(RankImageAdapter())
            adapter.a(RankRuleAdapter())
            recyImageContent.layoutManager = layoutManage
            recyImageContent.adapter = adapter
            val items = mutableListOf<Any>()
            // The rule text always comes first; a null rules string becomes empty, while the title
            // is passed as it is.
            items.add(RankRuleAdapter.RankRuleModel(ruleBean.rules ?: "", ruleBean.title))
            // images are shown two per row
            var temp = mutableListOf<String>()
            // A row is flushed only when the next image arrives, so five images a to e give [a,b]
            // and [c,d] inside the loop, and [e] is left for the step below.
            ruleBean.imageList?.forEach {
                if (temp.size >= 2) {
                    items.add(RankImageAdapter.RankImageModel(temp))
                    temp = mutableListOf()
                }
                temp.add(it)
            }
            // Adds the last row of one or two images; when imageList is null or empty no image row
            // is added at all.
            if (temp.isNotEmpty()) items.add(RankImageAdapter.RankImageModel(temp))
            adapter.b(items)
        }


    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog?.window?.let { window ->
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.CENTER
            window.attributes = lp
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        isCancelable = true
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val wl = window.attributes
            // Dims what lies behind to 0.8 and applies the full-size layout again once the dialog
            // starts, on top of the attributes set in onCreateDialog.
            wl.dimAmount = 0.8f
            window.attributes = wl
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
