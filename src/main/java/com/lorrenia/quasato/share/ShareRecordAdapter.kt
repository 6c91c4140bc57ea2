/*
 * Adapter for the grid of share targets. setItems fills it, and onBindViewHolder shows each
 * target's name and icon and forwards taps to listener. When setDependencies has supplied an
 * UploadShareController, each row is also dimmed or shown at full opacity according to that
 * controller's canShare.
 */
package com.lorrenia.quasato.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.share.ui.ShareRecordGridLayout

class ShareRecordAdapter : RecyclerView.Adapter<ShareRecordAdapter.ViewHolder>() {
    // 内部列表
    private val itemModels: ArrayList<ShareItemModel> = ArrayList()
    /**
     * Stored by setDependencies but not read in this adapter.
     */
    private var recording: Recording? = null
    /**
     * Null until setDependencies is called, and then no alpha is set while binding.
     */
    private var uploadHelper: UploadShareController? = null
    var listener: ShareRecordGridLayout.ShareItemListener? = null
    fun setDependencies(recording: Recording, uploadHelper: UploadShareController) {
        this.recording = recording
        this.uploadHelper = uploadHelper
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImg: ImageView by bindView(R.id.item_share_icon)
        val shareNameTxt: TextView by bindView(R.id.item_share_name)
        val shareLayout: LinearLayout by bindView(R.id.item_share_layout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemModel = itemModels[position]
        // The in-app target is matched by its type string and shows the app's own name instead.
        if (itemModel.shareTypeName == ShareType.TYPE_IN_APP.type) {
            holder.shareNameTxt.text = ResourceUtils.getString(R.string.app_name)
        } else {
            holder.shareNameTxt.text = itemModel.shareTypeName
        }
        holder.iconImg.setImageResource(itemModel.icon)
        holder.shareLayout.setOnClickListener {
            listener?.onShareItemClicked(itemModel)
        }

        uploadHelper?.let {
            // Example: canShare false gives alpha 0.5. The click listener above is set either way.
            if (it.canShare(itemModel)) {
                holder.itemView.alpha = 1.0f
            } else
                holder.itemView.alpha = 0.5f
        }
    }

    /**
     * Copies the given models, so later changes to the caller's list do not reach the grid until
     * setItems is called again.
     */
    fun setItems(shareItemModels: List<ShareItemModel>) {
        itemModels.clear()
        itemModels.addAll(shareItemModels)
        // Every row is rebound, which also re-runs canShare for each item.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemModels.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share, parent, false)
        return ViewHolder(view)
    }
}
