/*
 * Picks, for each origin domain in a remotely fetched CDN config, the fastest candidate CDN host
 * and points DnsCache at it. refreshConfig is the entry point: when the two-day refresh is due or
 * forced, it fetches configs from AlbumApi, saves them and force-tests them; otherwise it runs a
 * speed test only if twelve hours have passed. Each config gets its own delayed Rx chain that
 * turns candidates into test URLs, downloads each one in full on the io scheduler and collects the
 * timings. Only if no measurement failed are the timings turned into CdnTestResult values and the
 * best one recorded. Winners collect in bestCdnProvides, are saved through CdnConfigStore, and are
 * put back into DnsCache when the object initializes with multi-CDN enabled.
 */
package com.lorrenia.quasato.general.network.multicdn

import android.annotation.SuppressLint
import android.os.Build
import android.util.Patterns
import androidx.collection.ArrayMap
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.DnsCache
import com.lorrenia.framework.network.kit.DebugNetworkConfigurer
import com.lorrenia.framework.preferences.RemoteConfigManager
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.quasato.general.network.AlbumApi
import com.lorrenia.quasato.general.network.multicdn.store.CdnConfigStore
import com.lorrenia.quasato.general.network.multicdn.model.CdnConfig
import com.lorrenia.quasato.general.network.multicdn.model.CdnTestResult
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object CdnSpeedTester {

    /**
     * Built on first use, so initializing the object only to restore saved results creates no
     * client.
     */
    private val lazyHttpClient = lazy {
        OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .apply {
                    DebugNetworkConfigurer.configure(this)
                }
                .build()
    }

    private val httpClient: OkHttpClient
        get() = lazyHttpClient.value

    /**
     * Keyed by origin domain, so each processed config replaces only its own entry and the whole
     * map is saved every time. restoreBestCdn does not refill this map, so the first save after
     * the process starts stores only winners found since then.
     */
    private var bestCdnProvides = ConcurrentHashMap<String, CdnTestResult>()

    // 每12个小时测试1次
    private const val TEST_INTERVAL = 1000L * 60 * 60 * 12
    // 每2天更新一次配置
    private const val CONFIG_UPDATE_INTERVAL = 1000L * 60 * 60 * 24 * 2

    private const val DEBUG = false

    /**
     * Runs on first access to the object, so cached CDN hosts are back in DnsCache before any
     * refresh or test starts.
     */
    init {
        if (isMultiCdnEnabled())
            restoreBestCdn()
    }

    /**
     * With force set, isRefreshDue is skipped, so the fetch happens even when multi-CDN is
     * disabled or there is no network. Without force and with no refresh due, testAllConfigs still
     * applies its own twelve-hour check.
     */
    fun refreshConfig(force: Boolean) {
        if (!isRefreshDue() && !force) {
            testAllConfigs()
            return
        }

        AlbumApi.getApi()
                .cdnConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(ConfigUpdateSuccessConsumer, ConfigUpdateErrorConsumer)
    }

    /**
     * Saves the fetched list, then forces a test so new configs are measured at once instead of
     * waiting for the twelve-hour interval.
     */
    private object ConfigUpdateSuccessConsumer : Consumer<List<CdnConfig>> {
        override fun accept(t: List<CdnConfig>) {
            onConfigUpdated(t)
        }

        fun onConfigUpdated(it: List<CdnConfig>) {
            Logger.i("CdnSpeedTester updateCdnConfig success")
            saveConfigs(it)
            testAllConfigs(true)
        }
    }

    /**
     * Only logs; the last refresh time stays unchanged, so the next refreshConfig call tries the
     * fetch again.
     */
    private object ConfigUpdateErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            onConfigUpdateError(t)
        }

        fun onConfigUpdateError(it: Throwable) {
            Logger.e("CdnSpeedTester updateCdnConfig error", it)
        }
    }

    /**
     * A null stored list does nothing, and entries whose origin or CDN domain fails isValidDomain
     * are skipped.
     */
    private fun restoreBestCdn() {
        CdnConfigStore.loadBestCdnResults()?.forEach {
            if (isValidDomain(it.originDomain) && isValidDomain(it.candidateCdnDomain)) {
                DnsCache.putIp(it.originDomain, it.candidateCdnDomain)
            }
        }
    }

    /**
     * The last test time is stamped before any test finishes, so failed tests are not retried
     * until the interval passes. If no configs are saved, nothing is stamped.
     */
    private fun testAllConfigs(force: Boolean = false) {
        if (!isSpeedTestDue() && !force) {
            return
        }
        CdnConfigStore.savedConfigs()?.run {
            // First eligible config starts after 5s, the second after 15s, the third after 25s;
            // configs that are neither static nor API type use no slot.
            var delay = 5L // start from 5s
            CdnConfigStore.setLastSpeedTestTime(System.currentTimeMillis())
            forEach {
                if (it.isStaticType || it.isApiType) {
                    testCdnAfterDelay(it, delay)
                    delay += 10 // 错开启动时间
                }
            }
        }
    }

    private fun isRefreshDue(): Boolean {
        if (!isMultiCdnEnabled())
            return false
        if (!NetworkUtils.isNetworkConnected(App.INSTANCE))
            return false
        val now = System.currentTimeMillis()
        // abs makes a clock moved back by two days or more also count as due.
        return abs(now - CdnConfigStore.lastRefreshTime()) >= CONFIG_UPDATE_INTERVAL
    }

    private fun isMultiCdnEnabled(): Boolean {
        // Below API 21 multi-CDN stays off whatever the remote flag says.
        if (Build.VERSION.SDK_INT < 21) {
            return false
        }

        return RemoteConfigManager
                .getFlag("multi_cdn")
                .also {
                    if (DEBUG) {
                        Logger.i("RemoteConfig isOpenMultiCdn: $it")
                    }
                }
    }

    private fun isSpeedTestDue(): Boolean {
        if (!isMultiCdnEnabled())
            return false
        if (!NetworkUtils.isNetworkConnected(App.INSTANCE))
            return false
        val now = System.currentTimeMillis()
        return abs(now - CdnConfigStore.lastSpeedTestTime()) >= TEST_INTERVAL
    }

    private fun saveConfigs(configs: List<CdnConfig>) {
        CdnConfigStore.saveCdnConfigs(configs)
        // The refresh time is set only here, after a successful fetch.
        CdnConfigStore.setLastRefreshTime(System.currentTimeMillis())
    }

    @SuppressLint("CheckResult")
    private fun testCdnAfterDelay(config: CdnConfig, delaySecs: Long) {
        // toList waits until every candidate has been measured, and an error from any stage goes
        // to SpeedTestErrorConsumer instead of giving a partial result.
        Observable.just(config)
                .delay(delaySecs, TimeUnit.SECONDS)
                .flatMap(UrlCandidateMapper(config))
                .flatMap(SpeedTestMapper)
                .toList()
                .subscribe(
                        SpeedTestSuccessConsumer(config),
                        SpeedTestErrorConsumer(config)
                )
    }

    private class UrlCandidateMapper(val config: CdnConfig) : Function<CdnConfig, Observable<String>> {
        override fun apply(t: CdnConfig): Observable<String> {
            return buildTestUrls(t)
        }

        fun buildTestUrls(it: CdnConfig): Observable<String> {
            if (!it.isValid) {
                return Observable.error(Exception("config invalid"))
            }

            val candidates = it.candidates!!.filter { it.isValid }.map { "https://${it.domain}${config.testPath}" }
            return if (candidates.isNotEmpty()) {
                Observable.fromIterable(candidates)
            } else {
                Observable.error(Exception("test candidates invalid"))
            }
        }
    }

    /**
     * Subscribing each URL on io lets flatMap run all candidates of one config at the same time.
     */
    private object SpeedTestMapper : Function<String, Observable<Pair<String, Long>>> {
        override fun apply(t: String): Observable<Pair<String, Long>> {
            return measureSpeed(t)
        }

        fun measureSpeed(it: String): Observable<Pair<String, Long>> {
            return createSpeedObservable(it)
                    .subscribeOn(Schedulers.io())
        }
    }

    /**
     * Any failed measurement drops the whole batch, so DnsCache and the saved results keep their
     * previous values for that origin.
     */
    private class SpeedTestSuccessConsumer(val config: CdnConfig) : Consumer<List<Pair<String, Long>>> {
        override fun accept(t: List<Pair<String, Long>>) {
            onTestSuccess(t)
        }

        fun onTestSuccess(it: List<Pair<String, Long>>) {
            if (allSucceeded(it)) {
                if (DEBUG) {
                    Logger.i("CdnSpeedTester test success ${config.domain}")
                }
                processResults(config, it)
            } else {
                Logger.w("CdnSpeedTester test result invalid")
            }
        }
    }

    /**
     * Receives invalid-config errors, empty-candidate errors and errors from any measurement.
     */
    private class SpeedTestErrorConsumer(val config: CdnConfig) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            onTestError(t)
        }

        fun onTestError(it: Throwable) {
            Logger.e("CdnSpeedTester test error ${config.domain}", it)
        }
    }

    private fun createSpeedObservable(url: String): Observable<Pair<String, Long>> {
        return Observable.fromCallable(LatencyCallable(url))
    }

    /**
     * Keeps the URL with its latency so later steps can tell which host each time belongs to.
     */
    private class LatencyCallable(val url: String) : Callable<Pair<String, Long>> {
        override fun call(): Pair<String, Long> {
            return measure()
        }

        fun measure() : Pair<String, Long> {
            val latency = measureLatency(url)
            return Pair(url, latency)
        }
    }

    /**
     * Time covers the whole request: connect, response and full body read, with FORCE_NETWORK so
     * no cached copy is used. A non-success status and unexpected throwables give -1, an
     * IOException such as a timeout gives one hour; allSucceeded rejects both.
     */
    private fun measureLatency(url: String): Long {
        val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build()

        val startTime = System.currentTimeMillis()
        var response: Response? = null
        return try {
            response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))
            if (!response.isSuccessful) {
                response.body()?.close()
                return -1L
            }
            val reader = response.body()?.source()
            val buffer = ByteArray(4096)
            // Reads until the source returns -1; a null body ends the loop at once.
            while ((reader?.read(buffer) ?: -1) != -1) {
                // waiting for stream complete
            }
            val endTime = System.currentTimeMillis()
            response.body()?.close()
            endTime - startTime
        } catch (e: IOException) {
            response?.body()?.close()
            TimeUnit.HOURS.toMillis(1) // 3600000L 1 hour
        } catch (e: Throwable) {
            response?.body()?.close()
            -1L
        }
    }

    /**
     * Synchronized because configs finish on different io threads and all of them change
     * bestCdnProvides and write the store.
     */
    @Synchronized
    private fun processResults(config: CdnConfig, preResults: List<Pair<String, Long>>) {
        // URLs whose host cannot be parsed are dropped; each result carries the weight the config
        // gives its host.
        val results = preResults.mapNotNull { pair ->
            val candidateCdnDomain = extractHost(pair.first)
            candidateCdnDomain?.let {
                val weight = config.getWeight(candidateCdnDomain)
                CdnTestResult(config.domain!!, candidateCdnDomain, pair.second, weight)
            }
        }
        // Order comes from CdnTestResult's own comparison, and the first element is taken as best.
        val sortedResults = results.sorted()
        if (DEBUG) {
            Logger.i("CdnSpeedTester, sortedResults: $sortedResults")
        }

        if (sortedResults.isNotEmpty()) {
            val best = sortedResults[0]
            val originHost = best.originDomain
            val cdnHost = best.candidateCdnDomain
            // An invalid domain keeps the winner out of DnsCache and the map, but the result is
            // still reported.
            if (isValidDomain(originHost) && isValidDomain(cdnHost)) {
                DnsCache.putIp(originHost, cdnHost)
                bestCdnProvides[originHost] = best
            }
            reportResults(config, preResults, best)
        }
        // An empty map is saved as null.
        if (bestCdnProvides.isNotEmpty()) {
            CdnConfigStore.saveBestCdnResults(bestCdnProvides.values.toList())
        } else {
            CdnConfigStore.saveBestCdnResults(null)
        }
    }

    /**
     * Plain ascending latency with no weight, used only to order the report.
     */
    private object LatencyComparator : Comparator<Pair<String, Long>> {

        override fun compare(o1: Pair<String, Long>, o2: Pair<String, Long>): Int {
            return compareLatency(o1, o2)
        }

        fun compareLatency(left: Pair<String, Long>, right:Pair<String, Long>): Int {
            val leftValue = left.second
            val rightValue = right.second
            // Ascending order
            return when {
                leftValue < rightValue -> -1
                leftValue == rightValue -> 0
                else -> 1
            }
        }
    }

    private fun reportResults(config: CdnConfig, preResults: List<Pair<String, Long>>, best: CdnTestResult) {
        // Three results give keys cdn_0 to cdn_2 and cdn_0_time to cdn_2_time, fastest first, plus
        // cdn_best with the host chosen by the weighted order.
        val results = preResults.sortedWith(LatencyComparator)

        val params: ArrayMap<String, Any?> = ArrayMap()
        for (i in 0 until results.size) {
            params["cdn_$i"] = extractHost(results[i].first)
            params["cdn_${i}_time"] = results[i].second
        }
        params["cdn_best"] = best.candidateCdnDomain
        EventLogger.getInstance().logEvent("cdn_test", "network", config.domain, null, params)
    }

    private fun extractHost(url: String): String? {
        return try {
            // Any malformed URL gives null instead of an exception.
            URL(url).host
        } catch (e: Exception) {
            null
        }
    }

    // A result of -1 or 3600000 marks a failed measurement
    private fun allSucceeded(results: List<Pair<String, Long>>) : Boolean {
        // An empty list counts as all succeeded.
        for (i in results) {
            if (i.second == -1L || i.second == 3600000L) {
                return false
            }
        }
        return true
    }

    private fun isValidDomain(domain: String?): Boolean {
        return try {
            // find accepts a string if any part of it matches the pattern; a null domain throws
            // inside the matcher and gives false.
            Patterns.DOMAIN_NAME.matcher(domain).find()
        } catch (e: Exception) {
            false
        }
    }
}
