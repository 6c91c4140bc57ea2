/*
 * Shows one recommended K song room for a song, and stays hidden unless a room is returned. The
 * caller may set a title and a tip from string resources, then calls loadRecommend with the song
 * id, scene type and song name. The fetch result goes to bindRecommend, which uses only the first
 * party item. It fills the singer avatar, nickname and song name and makes the content area open
 * the room url. sceneType also picks the page name for the show and click events, which both carry
 * the room id. The subscription is cleared on detach.
 */
package com.lorrenia.quasato.recommend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.SongPartyRecommendBean
import io.reactivex.disposables.CompositeDisposable

/**
 * K歌房推荐视图
 */
class SMPartyRecommendView
@JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object

    private val titleTxv by bindView<TextView>(R.id.layout_party_recommend_title)
    private val tipTxv by bindView<TextView>(R.id.layout_party_recommend_tip)
    private val singerAvatar by bindView<AvatarView>(R.id.layout_party_recommend_singer_avatar)
    private val singerNickname by bindView<TextView>(R.id.layout_party_recommend_singer_nickname)
    private val singerMusic by bindView<TextView>(R.id.layout_party_recommend_music_name)
    private val recommendContent by bindView<View>(R.id.layout_party_recommend_content)

    private var disposables = CompositeDisposable()

    init {
        orientation = VERTICAL
        visibility = View.GONE
        LayoutInflater.from(context)
                .inflate(R.layout.layout_party_recommend, this, true)
    }

    // The argument is a string resource id, so setText(Int) resolves the text from resources.
    fun setTitle(title: Int) {
        titleTxv.setText(title)
    }

    fun setTip(tip: Int) {
        tipTxv.setText(tip)
    }

    // songName is only displayed, while songId and sceneType go to the request; sceneType also
    // decides the tracked page name.
    fun loadRecommend(songId: String, sceneType: String, songName: String) {
        val recommendLiveObserver = object : BaseObserver<SongPartyRecommendBean>() {
            override fun onError(e: Throwable) {
                visibility = View.GONE
            }

            override fun onNext(t: SongPartyRecommendBean) {
                // A null result hides the card; any non-null result goes to bindRecommend, which
                // may still hide it.
                if (t == null) {
                    visibility = View.GONE
                } else {
                    bindRecommend(t, songName, sceneType)
                }
            }

            override fun onComplete() {
            }

        }
        QuasaToApplication.getApplicationComponent()
                .apiClient
                .fetchSongLivePeople(songId, sceneType, recommendLiveObserver)
        disposables.add(recommendLiveObserver.disposable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

    private fun bindRecommend(bean: SongPartyRecommendBean, songName: String, sceneType: String) {
        // When CollectionUtils reports the item list as empty, the card is hidden and binding
        // stops early. Otherwise only index 0 is used, so with three rooms returned only the first
        // is shown.
        val recommend = if (CollectionUtils.isEmpty(bean.partyItemList)) {
            visibility = View.GONE
            return
        } else bean.partyItemList!![0]
        singerAvatar.load(recommend.profileImage)
        singerNickname.text = recommend.stageName
        singerMusic.text = songName
        recommendContent.setOnClickListener {
            UrlRouter.openUrlWithParams(context, recommend.url)
            // Scene type "4" reports under "recording_result_succeed"; any other value, such as
            // "3", reports under "recording_result_failure".
            reportClick(if (sceneType == "4") "recording_result_succeed" else "recording_result_failure", recommend.roomId)
        }

        // Made visible only after all fields and the click listener are bound, and then the show
        // event is logged with the same page mapping as the click.
        visibility = View.VISIBLE
        trackShow(if (sceneType == "4") "recording_result_succeed" else "recording_result_failure", recommend.roomId)
    }

    // The room id goes into the event map under the key "room_id"; the element name is
    // "ktv_recommend".
    private fun trackShow(page: String, roomId: Long) {
        val map = mutableMapOf<String, Any?>()
        map["room_id"] = roomId
        EventLogger.getInstance().logShow(page, "ktv_recommend", null, map)
    }

    private fun reportClick(page: String, roomId: Long) {
        val map = mutableMapOf<String, Any?>()
        map["room_id"] = roomId
        EventLogger.getInstance().logClick(page, "ktv_recommend", null, map)
    }
}
