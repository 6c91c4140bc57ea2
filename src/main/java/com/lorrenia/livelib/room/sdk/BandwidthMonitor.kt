/*
 * Samples the pusher's network bitrate and frame rate every five seconds on the main looper,
 * checks each window's averages against thresholds from a cached or downloaded JSON config, and
 * periodically uploads running averages. startMonitoring loads the config and schedules the first
 * run ten seconds later. Each run then reposts itself until stopMonitoring removes it. Config,
 * pusher and listener are held weakly, and each step returns early once one it needs is gone.
 * Thresholds and the sample window are written by parseConfigJson and read by sampleBandwidth,
 * both on the main thread; the remote fetch does only network work on its own thread.
 */
package com.lorrenia.livelib.room.sdk

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.DebugNetworkConfigurer
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.bean.LiveVideoQualityBean
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.user.UserPreferences
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * The instance itself is the callback posted on handler, which is what stopMonitoring removes.
 */
class BandwidthMonitor(livemodel: LiveModel?, push: LiveStreamEngine, config: MediaConfig, publishStreamListener: PublishStreamListener) : Runnable {


    private val reportIntervalSec = 120
    /**
     * Minimum gap between quality uploads in reportQuality, in milliseconds (120 s).
     */
    private val reportIntervalMs = reportIntervalSec*1000

    /**
     * fps and bitrate stay 0 until a config is parsed, so no sample counts as bad before then;
     * window and notifyDelta are in milliseconds.
     */
    class QualityThresholds{
        var fps = 0
        var bitrate = 0
        var window = 60000
        var notifyDelta = 300000
    }

    val tag: String = this.javaClass.simpleName

    private val liveModel = livemodel
    private val thresholds = QualityThresholds()

    private var bitrateSum = 0
    private var fpsSum = 0
    private var sampleCount = 0
    /**
     * Number of polls per evaluation window, window / pollIntervalMs; it is 0 until a config is
     * parsed, so until then every poll is evaluated on its own.
     */
    private var sampleWindow = 0

    /**
     * Count of completed windows, used to weight the running averages below.
     */
    private var averageCount = 0
    private var avgBitrate = 0
    private var avgFps = 0
    private var avgDelay = 0

    /**
     * Set at construction and on reset, so the first bad-quality notification can come only
     * notifyDelta ms later.
     */
    private var lastNotifyTime = System.currentTimeMillis()

    private val pollIntervalMs = 5000L
    /**
     * Set by stopMonitoring so a remote config arriving afterwards is ignored.
     */
    private var stopped = false

    /**
     * Starts at construction, so the first upload happens no sooner than reportIntervalMs after
     * the monitor is created.
     */
    private var lastReportTime = SystemClock.elapsedRealtime()


    private val handler = Handler(Looper.getMainLooper())
    private val mLiveConfigWeakRef = WeakReference<MediaConfig?>(config)
    private val mPusherWeakRef = WeakReference<LiveStreamEngine?>(push)
    private val listenerRef = WeakReference<PublishStreamListener?>(publishStreamListener)
    /**
     * Set from outside; reportQuality sends it as 1 or 0.
     */
    var hd = false

    /**
     * SharedPreferences key holding the last config JSON, stamped with lastCacheTime.
     */
    private val cacheKey = "KEY_LIVE_QUALITY_CONFIG"

    /**
     * Does nothing if the config or pusher has already been collected; otherwise loads thresholds
     * and schedules the first poll ten seconds later.
     */
    fun startMonitoring() {
        val config = mLiveConfigWeakRef.get()
        val pusher = mPusherWeakRef.get()
        if(config == null || pusher == null){
            return
        }
        loadConfig()
        handler.postDelayed(this, 10 * 1000)
    }

    fun stopMonitoring() {
        Log.i(tag, "NetbrandMonitor stop,${this.hashCode()}")
        handler.removeCallbacks(this)
        this.stopped = true
    }

    /**
     * One poll: add a sample, maybe upload, then post itself again after pollIntervalMs.
     */
    override fun run() {
        sampleBandwidth()
        reportQuality(false)
        handler.postDelayed(this, pollIntervalMs)
    }

    /**
     * With no cached JSON the remote config is fetched. A cached JSON is parsed first, and if
     * parseConfigJson reports it expired or invalid, the entry is removed and the remote copy is
     * fetched. A valid cached config is used without any request.
     */
    private fun loadConfig() {
        Log.d(tag, "loadConfig begin")
        val prefs = UserPreferences.mPreferences!!
        val configJson = prefs.getString(cacheKey, null)
        if (TextUtils.isEmpty(configJson)) {
            loadRemoteConfig()
        } else if (parseConfigJson(configJson)) {
            val editor = prefs.edit()
            editor.remove(cacheKey)
            editor.apply()
            loadRemoteConfig()
        }
    }

    private fun loadRemoteConfig() {
        // The blocking HTTP call runs on a new thread, and parsing is posted back to the main
        // handler so thresholds change only on the thread that reads them.
        val rc = Thread {
            try {
                Log.d(tag, "loadRemoteConfig begin")
                val builder = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                if (ScreenUtils2.isDebugEnabled()) {
                    DebugNetworkConfigurer.configure(builder)
                }
                val client = builder.build()
                val url = "https://streaming-media-qos.example/qos/live/quality"
                val request = Request.Builder().url(url).build()
                val resp = FirebasePerfOkHttpClient.execute(client.newCall(request))
                // On success the body is read as a string; on failure the response is closed
                // without parsing. Any exception, timeouts included, is only logged and the
                // current thresholds stay in place.
                if (resp.isSuccessful) {
                    val jsonStr = resp.body()!!.string()
                    handler.post {
                        if (!TextUtils.isEmpty(jsonStr) && !stopped) {
                            parseConfigJson(jsonStr)
                        }
                    }
                } else {
                    resp.close()
                }
            } catch (e: Exception) {
                Log.e(tag, "loadRemoteConfig exception:$e")
            }
        }
        rc.start()
    }

    // Returns true when the given config is expired or invalid and should be fetched again.
    private fun parseConfigJson(conf: String?): Boolean {

        var expired = false
        var shouldCache = false
        try {
            val pusher = mPusherWeakRef.get()
            val config = mLiveConfigWeakRef.get()
            if(pusher == null || config == null){
                return false
            }
            Log.d(tag, "loadJson:$conf")
            val json = JSONObject(conf)
            // A config without lastCacheTime, as downloaded, is stamped with now, treated as fresh
            // and saved at the end. One with a stamp is expired once it is over two hours old,
            // e.g. a stamp three hours back gives expired = true.
            var lastTime = json.optLong("lastCacheTime", -1)
            if (lastTime <= 0) {
                json.put("lastCacheTime", System.currentTimeMillis())
                expired = false
                shouldCache = true
            } else {
                expired = System.currentTimeMillis() - lastTime > 2 * 60 * 60 * 1000
            }
            // The defaults are a 60 s window and a 180 s notifyDelta; with window 60000 and a 5000
            // ms poll, sampleWindow is 12.
            thresholds.window = json.optInt("window", 1*60*1000)
            thresholds.notifyDelta = json.optInt("notifyDelta", 3*60*1000)
            this.sampleWindow = (thresholds.window / pollIntervalMs).toInt()
            // Per-stream settings are looked up by the lower-cased pusher streamId, falling back
            // to the default object; if both are missing, bitrate and fps keep their values.
            val streamType = pusher.streamId.lowercase()
            var streamTypeConf = json.optJSONObject(streamType)
            if (streamTypeConf == null) {
                streamTypeConf = json.optJSONObject("default")
                Log.w(tag, "NetbrandMonitor loadJson,not found streamType:" + streamType + ",use default")
            }
            if (streamTypeConf == null) {
                return expired
            }
            // config.isEnabled picks the hd block or the normal block.
            val quality:JSONObject? = if (config.isEnabled) streamTypeConf.optJSONObject("hd") else streamTypeConf.optJSONObject("normal")
            if (quality == null) {
                Log.w(tag, "NetbrandMonitor loadJson,no quality found,hd:"+config.isEnabled)
                return expired
            }
            // A missing key falls back to a product of config values divided by 100.
            thresholds.bitrate = quality.optInt("bitrate",  config.depth * config.minFps / 100)
            thresholds.fps = quality.optInt("fps", config.lowFps * config.maxFps / 100)
            Log.w(tag, "NetbrandMonitor loadJson done,bitrate:" + thresholds.bitrate + ",fps:" + thresholds.fps+",hd:"+config.isEnabled)
            // Only a freshly stamped config is written to preferences, so a cached one keeps its
            // original stamp.
            if (shouldCache) {
                val j = json.toString()
                val prefs = UserPreferences.mPreferences!!
                val editor = prefs.edit()
                editor.putString(cacheKey, j)
                editor.apply()
                Log.d(tag, "NetbrandMonitor loadJson,save config, $j")
            }
        } catch (e: JSONException) {
            Log.e(tag, "loadConfFromJson exception:$e")
            expired = true
        }
        return expired
    }

    /**
     * Adds one stats sample per poll; once sampleWindow samples have built up, their integer means
     * are checked against thresholds and folded into the running averages.
     */
    private fun sampleBandwidth() {
        val pusher = mPusherWeakRef.get()
        val stats = pusher?.getPushStats()
        val config = mLiveConfigWeakRef.get()
        if (stats == null || config == null) {
            return
        }
        this.bitrateSum += stats.netBitrate
        this.fpsSum += stats.fps.toInt()
        this.sampleCount++
        if (this.sampleCount >= this.sampleWindow) {

            // Integer division: e.g. an fps sum of 290 over 12 samples gives 24.
            val sampleFps = this.fpsSum / this.sampleCount
            val sampleBitrate  = this.bitrateSum / this.sampleCount

            // Cumulative average across windows: with avgBitrate 800 after 3 windows and a new
            // window mean of 1200, the result is (2400 + 1200) / 4 = 900.
            avgBitrate = (avgBitrate * averageCount + sampleBitrate) / (averageCount+1)
            avgDelay = (avgDelay * averageCount + 0) / (averageCount+1)
            avgFps = (avgFps * averageCount + sampleFps) / (averageCount+1)
            averageCount++

            liveModel?.bitrate_avg = avgBitrate.toLong()
            liveModel?.delayMs_avg = avgDelay.toLong()

            val listener = listenerRef.get()
            // Either metric below its threshold counts as bad; the listener is told at most once
            // per notifyDelta ms and gets the current config.isEnabled.
            if ( sampleFps < thresholds.fps || sampleBitrate < thresholds.bitrate) {
                Log.i(tag, "bandwidth BAD, bitrate avg:$sampleBitrate, require:" + thresholds.bitrate + ", fps avg:" + sampleFps + ", require:" + thresholds.fps + ", this:" + hashCode())
                if (System.currentTimeMillis() - lastNotifyTime >= thresholds.notifyDelta) {
                    listener?.onHdChanged(config.isEnabled)
                    lastNotifyTime = System.currentTimeMillis()
                }
            } else {
                Log.i(tag, "bandwidth OK, bitrate avg:$sampleBitrate, require:" + thresholds.bitrate + ", fps avg:" + sampleFps + ", require:" + thresholds.fps + ", this:" + hashCode())
            }
            // The accumulators are cleared after every evaluated window, good or bad.
            this.bitrateSum = 0
            this.sampleCount = 0
            this.fpsSum = 0
        }
    }

    /**
     * Drops the partial window, restarts the notification delay and reloads thresholds; the
     * running averages and their count are kept.
     */
    fun reset() {
        this.bitrateSum = 0
        this.sampleCount = 0
        this.fpsSum = 0
        this.lastNotifyTime = System.currentTimeMillis()
        loadConfig()
    }

    /**
     * Uploads the running averages with the network type and the config size and fps. It is
     * skipped when there is no listener, config, liveModel or creator, and, unless force is set,
     * within reportIntervalMs of the last upload.
     */
    private fun reportQuality(force:Boolean) {
        val listener = listenerRef.get()
        val config = mLiveConfigWeakRef.get()
        if(listener == null || config == null){
            return
        }
        if (liveModel == null || liveModel.creator == null || (SystemClock.elapsedRealtime() - lastReportTime < reportIntervalMs) && !force){
            return
        }
        lastReportTime = SystemClock.elapsedRealtime()
        var bitrate = avgBitrate
        var delayMs = avgDelay
        var fps = avgFps
        var network = NetworkUtils.getNetworkType(App.INSTANCE)
        var isHd = if(this.hd) 1 else 0
        val data = LiveVideoQualityBean(liveModel.creator.userID, fps, bitrate, delayMs, config.height, config.width, network, liveModel.stream_type, config.fps, isHd)
        // The result goes to an EmptyObserver and is not examined.
        LiveApiRepository.api.updateLiveQuality(isHd, data).compose(RxCache.passThroughTransformer()).subscribe(EmptyObserver())
        Log.i(tag, "updateVideoQuality,bitrate:" + bitrate + ",fps: " + fps + ",this:" + hashCode())
    }
}
