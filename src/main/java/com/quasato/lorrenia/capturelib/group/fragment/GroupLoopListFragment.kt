package com.quasato.lorrenia.capturelib.group.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasato.lorrenia.capturefacade.CaptureCallback2
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.ui.DownloadBgmDialog
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

/**
 * The group templates to shoot in, as a strip over the capture page: a tap downloads the template
 * and hands it to the listener; the close button leaves the capture.
 */
class GroupLoopListFragment : BaseFragment2() {

    interface Listener {
        fun onGroupSelected(group: CaptureGroupModel?)

        fun onCloseCapture()
    }

    private var listener: Listener? = null
    private val adapter = TemplateAdapter { onTemplateClicked(it) }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setGroupList(list: List<GroupTplBean>) {
        adapter.setTemplates(list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_fragment_group_loop_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_templates_capturelib_fragment_group_loop_list)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        view.findViewById<View>(R.id.iv_close_capturelib_fragment_group_loop_list).setOnClickListener {
            listener?.onCloseCapture()
        }
    }

    private fun onTemplateClicked(template: GroupTplBean) {
        val dialog = DownloadBgmDialog.newInstance(template.tplId, template, object : CaptureCallback2 {
            override fun onBgmReady(bean: GroupTplBean, path: String?) {
                listener?.onGroupSelected(CaptureGroupModel(bean.tplId, path ?: "").apply { version = bean.tplVersion })
            }

            override fun onDownloadMessage(msg: String, code: Int) {
                ToastUtils.showToast(msg)
            }
        })
        dialog.showAllowingStateLoss(childFragmentManager, DownloadBgmDialog::class.java.simpleName)
    }

    private class TemplateAdapter(private val onClick: (GroupTplBean) -> Unit) :
        RecyclerView.Adapter<TemplateAdapter.Holder>() {
        private val templates = ArrayList<GroupTplBean>()

        fun setTemplates(list: List<GroupTplBean>) {
            templates.clear()
            templates.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.capturelib_item_group_template, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val template = templates[position]
            holder.name.text = template.tplName
            ImageLoader2.with(holder.cover).load(template.tplCover).into(holder.cover)
            holder.itemView.setOnClickListener { onClick(template) }
        }

        override fun getItemCount(): Int = templates.size

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val cover: ImageView = itemView.findViewById(R.id.iv_cover_capturelib_item_group_template)
            val name: TextView = itemView.findViewById(R.id.tv_name_capturelib_item_group_template)
        }
    }
}
