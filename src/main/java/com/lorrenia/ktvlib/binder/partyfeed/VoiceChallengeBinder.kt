/*
 * Shows the voice-challenge entrance card: its description text, a tap that opens the item's link
 * and logs a click, and a card event logged once per bean on bind. The binder also runs an SVGA
 * animation in the attached card. Attaching stores the view and starts it, detaching stops it and
 * drops it, and onFinished starts it again, so it loops. svgaView and attached belong to the
 * binder, not the holder, so they track the most recently attached card. pauseSvga and
 * resumeIfNeeded are left for outside callers.
 */
package com.lorrenia.ktvlib.binder.partyfeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.feed.BasePartyFeedBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedDeeplinkBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedVoiceChallengeEntrance
import com.lorrenia.quasato.online.party.PartyFeedManager

/**
 * Registers itself as the SVGA callback, so the end of each run comes back to onFinished.
 */
class VoiceChallengeBinder constructor(
        val roomPage: String
) : ItemViewBinder<PartyFeedVoiceChallengeEntrance, VoiceChallengeBinder.VoiceChallengeViewHolder>(), SVGACallback {
    /**
     * Shared by every holder of this binder; a detach of any holder clears it.
     */
    private var svgaView: SVGAImageView? = null
    private val containerType: String = "multi_deeplink_card"
    private var attached: Boolean = false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VoiceChallengeViewHolder {
        return inflateHolder(inflater, parent)
    }

    override fun bindItem(holder: VoiceChallengeViewHolder, item: PartyFeedVoiceChallengeEntrance) {
        bindChallenge(holder, item)
    }

    protected open fun inflateHolder(inflater: LayoutInflater, parent: ViewGroup): VoiceChallengeViewHolder {
        val view = inflater.inflate(R.layout.item_party_feed_deeplink_voice_challenge_entrance, parent, false)
        return VoiceChallengeViewHolder(view)
    }

    protected open fun bindChallenge(holder: VoiceChallengeViewHolder, item: PartyFeedVoiceChallengeEntrance) {
        bindClick(holder, item)
        holder.desc.text = item.desc
        // Called on each bind, but the bean's logged flag keeps it to one event per bean even
        // after the card is rebound.
        logExposure(item)
    }

    private fun logExposure(bean: BasePartyFeedBean) {
        if (bean.logged) return
        bean.logged = true
        EventLogger.getInstance().logEvent(roomPage, "card", "", hashMapOf<String, Any?>(
                "container_type" to containerType,
                "index" to bean.posInList
        ).apply {
            LogBypassBean(bean.rInfo, "card").fillMap(this)
        })
    }

    private fun bindClick(holder: VoiceChallengeViewHolder, item: PartyFeedDeeplinkBean) {
        // Not guarded like the card event, so every tap opens the link and logs a click.
        holder.itemView.setOnClickListener {
            val context = holder.desc.context
            UrlRouter.openUrl(context, item.link)
            EventLogger.getInstance().logClick(roomPage, "card", "", hashMapOf<String, Any?>(
                    "container_type" to containerType,
                    "index" to item.posInList
            ))
        }
    }

    override fun onViewAttached(holder: VoiceChallengeViewHolder?) {
        super.onViewAttached(holder)
        attached = true
        svgaView = holder?.svgaView
        // Plays only once both attached and the animation data are available; see playSvga.
        playSvga()
    }

    override fun onViewDetached(holder: VoiceChallengeViewHolder?) {
        super.onViewDetached(holder)
        attached = false
        // The animation is stopped before the reference is dropped, so a detached card does not
        // keep animating.
        stopSvga()
        svgaView = null
    }

    fun playSvga() {
        // The animation data comes from PartyFeedManager; while it is null, or while detached,
        // nothing changes.
        val vi = PartyFeedManager.getVoiceChallengeEntrance()
        if (attached && vi != null) {
            val drawable = SVGADrawable(vi)
            // The callback is cleared during stop and restart, because onFinished calls playSvga
            // and must not re-enter it. It is set again only after the new run has started.
            stopSvga()
            svgaView?.setCallback(null)
            svgaView?.setImageDrawable(drawable)
            svgaView?.startAnimation()
            svgaView?.setCallback(this)
        }
    }

    fun stopSvga() {
        svgaView?.setCallback(null)
        svgaView?.stopAnimation()
        svgaView?.setImageDrawable(null)
    }

    fun pauseSvga() {
        svgaView?.pauseAnimation()
    }

    fun resumeIfNeeded() {
        // A null view counts as not playing, but playSvga then has nothing to draw into.
        val playing = svgaView?.isAnimating() ?: false
        if (attached && !playing) {
            playSvga()
        }
    }

    class VoiceChallengeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val desc by bindView<TextView>(R.id.desc)
        val svgaView by bindView<SVGAImageView>(R.id.challenge_voice_svga)
    }

    override fun onPause() {

    }

    override fun onStep(frame: Int, percentage: Double) {

    }

    override fun onFinished() {
        // Restarting at the end of each run is what makes the animation loop while the card stays
        // attached.
        playSvga()
    }

    override fun onRepeat() {

    }
}
