/*
 * Shows picked screenshot paths as rounded thumbnails in a RecyclerView, followed by a trailing
 * slot with an add icon while there are fewer than four screenshots. getItemCount decides how many
 * slots exist, and bindShot fills each slot from shotList by position. Both click listeners hand
 * that position to the presenter, which decides what happens next.
 */
package com.lorrenia.quasato.reported

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class ReportShotAdapter(private val context: Context, val presenter: ReportContract.ReportPresenter,
		private val shotList: List<String>) : RecyclerView.Adapter<ReportShotAdapter.ShotViewHolder>() {
	override fun onBindViewHolder(holder: ReportShotAdapter.ShotViewHolder, position: Int) = bindShot(holder, position)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportShotAdapter.ShotViewHolder = createShotViewHolder(parent, viewType)

	fun bindShot(holder: ShotViewHolder, position: Int) {
		val addIcon = R.drawable.report_shot_add
		val size = shotList.size
		// Positions inside the list show a screenshot with its delete badge; the one position past
		// the end shows the add icon with the badge hidden.
		if (position < size) {
			if (shotList.isNotEmpty()) {
				ImageLoader2.with(context)
						.load(shotList[position])
						.transform(RoundedCorners(DensityUtils.dp(4f)))
						.into(holder.shot)
				holder.deleteShot?.visibility = View.VISIBLE
			} else {
				ImageLoader2.with(context).load(addIcon).into(holder.shot)
				holder.deleteShot.visibility = View.GONE

			}
		} else {
			ImageLoader2.with(context).load(addIcon).into(holder.shot)
			holder.deleteShot.visibility = View.GONE
		}
		// Listeners are set again on every bind, so they carry the current position for screenshot
		// slots and for the add slot.
		holder.shot.setOnClickListener { presenter.previewPicture(position) }
		holder.deleteShot.setOnClickListener {
			presenter.view?.showReportType(position) }
	}

	/**
	 * With 2 screenshots there are 3 slots, two plus the add slot. With 4 the sum is 5, which is
	 * outside 0..4, so the count falls back to 4 and the add slot disappears.
	 */
	override fun getItemCount(): Int {
		val i = shotList.size + 1
		return when(i) {
			in 0..4 -> i
			else -> shotList.size
		}
	}

	fun createShotViewHolder(parent: ViewGroup, viewType: Int): ShotViewHolder {
		val view: View = android.view.LayoutInflater.from(context).inflate(R.layout.item_report_shot, null, false)
		return ShotViewHolder(view)
	}


	/**
	 * Holds the thumbnail and its delete badge from item_report_shot.
	 */
	class ShotViewHolder(item: View) : RecyclerView.ViewHolder(item) {
		val shot: ImageView = itemView.findViewById(R.id.iv_report)
		val deleteShot: ImageView = itemView.findViewById(R.id.iv_report_delete)
	}

}
