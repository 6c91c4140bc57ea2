/*
 * Shows one page of songs and ads handed in by SongsPagerFragment, and turns taps on a song row
 * into logging plus navigation, recording or playback. setData and setPage must run before the
 * view is created, because onViewCreated passes the stored songs to the adapter and buildLogParams
 * reads pageNumber. Each time the view is created, the fragment subscribes to RxBus events that
 * redraw the list when playback or recording state changes. Each time the page becomes visible, it
 * logs a show event for each song. All logs and routes use "library" as both the page name and the
 * source name.
 */
package com.lorrenia.quasato.sing.subpage2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.setMargin
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.event.TitleEvent
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.EmptyHolderTwo
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.sing.adapter.NativeAdDelegate
import com.lorrenia.quasato.sing.adapter.SingSongComponent
import com.lorrenia.quasato.sing.adapter.SingSongComponent.Model as SongModel
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SubSongListFragment : BaseFragment3(), LogSource, SingSongComponent.OnSongClickListener {
    private var recyclerView: RecyclerView? = null
    /**
     * Stays null until setData is called; null and false both keep the 13dp end gap in
     * onViewCreated.
     */
    private var hasMore: Boolean? = null

    /**
     * Set through setPage as a 1-based index and logged as "page".
     */
    private var pageNumber: Int = 0

    private val adapter = c_2()
    private val songs = ArrayList<Any>()
    private var pageSize = 3


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_sing_sub_song, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeEvents()
        recyclerView = view.findViewById(R.id.rcc_song_list)
        // The gap sits on the end side: on the left in RTL and on the right otherwise.
        // SongsPagerFragment passes true only for its last page, so only that page runs to the
        // edge.
        if (ResourceUtils.isRtl()) {
            recyclerView?.setMargin(if (hasMore == true) 0 else ResourceUtils.dpToPx(13), 0, 0, 0)
        } else {
            recyclerView?.setMargin(0, 0, if (hasMore == true) 0 else ResourceUtils.dpToPx(13), 0)
        }

        recyclerView?.setHasFixedSize(true)
        adapter.a(SingSongComponent(this))
        adapter.a(NativeAdDelegate(null))
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        adapter.b(songs)
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        if (isVisible) {
            // Show logging runs 50ms after the page becomes visible, on the main thread, and it
            // fires again on every later visibility change.
            addDisposable(Observable.timer(50L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { reportSongShow() })
        }
    }

    override fun onItemClick(model: SongModel, position: Int) {
        val song = model.song
        val logParams = buildLogParams(model, position)
        // The bypass bean takes the model's own position, while the index in logParams is the
        // adapter position passed in.
        val logMap = LogBypassBean(song.rInfo, getCurrentPageName(), model.position.toString()).fillMap(logParams)
        EventLogger.getInstance().logEvent(getCurrentPageName(), "song_detail", getSourceName(), logMap)
        // The song detail page gets "sing_library" as its source play list and this fragment as
        // the log source.
        ProfileNavigator.openSongDetail(context, song.title, song.id, log = this, sourcePlayList = "sing_${getCurrentPageName()}")
    }

    override fun onSingClick(model: SongModel, position: Int) {
        val song = model.song
        val logParams = buildLogParams(model, position)
        val logMap = LogBypassBean(song.rInfo, getCurrentPageName(), model.position.toString()).fillMap(logParams)
        RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName(), position)
        // CollabJoiner receives a new Recordings that wraps only the song and its rInfo; the
        // sing_button event is logged after the join call.
        val recording = Recordings()
        recording.song = song
        recording.rInfo = song.rInfo
        CollabJoiner.join(context, recording, -1L, position, this, null, null, false, false, LogBypassBean(song.rInfo, getCurrentPageName(), position.toString()))
        EventLogger.getInstance().log(getCurrentPageName(), "sing_button", getSourceName(), logMap)
    }

    override fun onFollowingClick(model: SongModel, position: Int) {
        val song = model.song
        val recording_id = song.recommendRecordingId
        // Nothing happens, not even logging, when the song has no recommended recording id or that
        // id is empty.
        recording_id?.takeUnless { it.isNullOrEmpty() }?.let {
            val logParams = CollectionUtils.buildParams("song_id", song.id,
                    "index", position,
                    "recording_id", song.recommendRecordingId)
            putRecommendFlags(song, logParams)
            EventLogger.getInstance().log(getCurrentPageName(), "sing_friend_click", getSourceName(), logParams)
            // Opens the play-with-comment deep link for that recording, titled with the page name
            // through the sing_play_friend string.
            UrlRouter.openUrl(context, ChartIntentParser.parse(DeepLinks.BUILDER.getPlayRecordingWithCommentUrl(it), ResourceUtils.formatString(R.string.sing_play_friend, getCurrentPageName())))
        }
    }

    override fun onPlayClick(model: SongModel, position: Int) {
        model.song?.let { song ->
            val recommendRecordingId = song.rankList?.get(0)
            // The first rankList entry is the recording this button plays; nothing happens if that
            // entry is null.
            recommendRecordingId?.let {
                var action = "play"
                // Works as a toggle: when the player is playing or idle on this same recording, it
                // pauses and logs "pause". Otherwise it starts deferred playback with a trend log
                // and logs "play".
                if ((PlayerController.getInstance().isPlaying || PlayerController.getInstance().isIdle)
                        && PlayerFacade.getCurrentRecord()?.matchesRecordingId(it.recording.id) == true) {
                    PlayerController.getInstance().pause()
                    action = "pause"
                } else {
                    val playSetting = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), getSourceName(), position))
                    val grade = ResourceUtils.formatString(R.string.sing_play_cover, "recommend")
                    val rank = position.toString()
                    val score = it.recording?.grade
                    val rInfo = song.rInfo
                    val tweetTrendLogBean = TweetTrendLogBean(grade, rank, score, rInfo, "")
                    playSetting.trendLog = tweetTrendLogBean
                    PlayerFacade.playRecordingDeferred(it, playSetting, getSourceName())
                }
                val logParams = CollectionUtils.buildParams("song_id", song.id,
                        "index", position,
                        "action", action,
                        "recording_id", it.recording.id)
                putRecommendFlags(song, logParams)
                EventLogger.getInstance().log(getCurrentPageName(), "sing_recommend_click", getSourceName(), logParams)
                // Redraws every row so the rows can reflect the new player state.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each flag is 1 when its list or text is non-empty and 0 otherwise. For example, a song with
     * a rankList but no recommenDesc logs recommend_recording 1 and friend_recording 0.
     */
    private fun putRecommendFlags(bean: SongBean, paramsMap: MutableMap<String, Any?>) {
        if (bean.rankList.isNullOrEmpty()) {
            paramsMap["recommend_recording"] = 0
        } else {
            paramsMap["recommend_recording"] = 1
        }

        if (bean.recommenDesc.isNullOrEmpty()) {
            paramsMap["friend_recording"] = 0
        } else {
            paramsMap["friend_recording"] = 1
        }
    }

    /**
     * Common keys for song events: page comes from setPage, while page_size and songlist_name come
     * from the model, not from this fragment's pageSize.
     */
    private fun buildLogParams(model: SongModel, position: Int): MutableMap<String, Any?> {
        val params = HashMap<String, Any?>()
        val song = model.song
        params["song_id"] = song.id
        params["index"] = position
        params["form"] = "sing"
        params["page"] = pageNumber
        params["page_size"] = model.pageSize
        params["songlist_name"] = model.songListName
        return params
    }

    /**
     * Runs on every onViewCreated. Each subscription is handed to addDisposable and observed on
     * the main thread because it touches the adapter.
     */
    private fun subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservable(RecordingRef::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { adapter.notifyDataSetChanged() })
        addDisposable(RxBus.getInstance().toObservable(PlayPair::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        addDisposable(RxBus.getInstance().toObservable(EmptyHolderTwo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            })

        // A TitleEvent whose label equals a song id marks that song as unlocked and redraws the
        // list. The loop keeps going after a match, so several matching rows are all marked.
        addDisposable(RxBus.getInstance().toObservable(TitleEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    for (song in adapter.getItems()) {
                        if (song is SongModel) {
                            if (song.song.id == it.label) {
                                song.song.isUnlockVipSongPlayad = true
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            })
    }

    /**
     * Index i counts within this page only. Ads are skipped but still advance i, so a song after
     * an ad logs its slot in the page.
     */
    private fun reportSongShow() {
        var i = 0
        var size = songs.size
        while (i < size) {
            val data = songs[i]
            if (data is SongModel) {
                val logParams = buildLogParams(data, i)
                LogBypassBean(data.song.rInfo, getCurrentPageName(), i.toString()).fillMap(logParams)
                EventLogger.getInstance().logShow(getCurrentPageName(), "song_show", getSourceName(), logParams)
            }
            i++
        }
    }

    override fun getCurrentPageName(): String {
        return "library"
    }

    fun setData(songs: List<Any>, pageSize: Int, hasMore: Boolean) {
        this.hasMore = hasMore
        this.pageSize = pageSize
        // An empty list leaves the previously stored songs in place, while hasMore and pageSize
        // are always updated.
        if (songs.isNotEmpty()) {
            this.songs.clear()
            this.songs.addAll(songs)
        }
    }

    fun setPage(page: Int) {
        this.pageNumber = page
    }

    override fun getSourceName(): String {
        return "library"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): SubSongListFragment {
            return SubSongListFragment()
        }
    }
}
