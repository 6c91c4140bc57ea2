/*
 * Fetches fresh A/B test configs on the IntentService worker thread. For each id present both in
 * the saved remote list and in abtest_support_ids, it requests the current user's config, parses
 * the embedded test_value JSON, and puts accepted results into ABTestManager.testConfigMap and
 * preferences. The worker blocks on a latch for up to 60 seconds while the requests run. It
 * records the sync time only when every request delivered a response. Requests still pending are
 * disposed in onDestroy.
 */
package com.lorrenia.quasato.general.abtest

import android.app.IntentService
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.network.HttpClient
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class SyncABTestIntentService() : IntentService(SyncABTestIntentService::class.java.simpleName) {
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onHandleIntent(intent: Intent?) {
        val testIdArray: List<String>? = GsonUtils.getGson().fromJson(ABTestPreferences.remoteTestingIds, TestIdListTypeToken().type)
        val validTestIdArray: Array<String> = ResourceUtils.getStringArray(R.array.abtest_support_ids)

        val efficaciousTestIds: List<String> = (testIdArray ?: emptyList<String>()).intersect(validTestIdArray.asList()).toList()
        Logger.i("efficaciousTestIds: $efficaciousTestIds")
        val successCount = AtomicInteger(0)
        // One count per request, counted down in the completion callback. With no ids the count
        // starts at zero and await returns at once.
        val countDownLatch = CountDownLatch(efficaciousTestIds.size)
        efficaciousTestIds.forEach { testId ->
            val disposable = HttpClient.api.getABTestConfig(UserManager.getUserId(), testId)
                    .subscribeOn(Schedulers.io())
                    .map(TestValueParser)
                    .subscribe({
                        // Counts every delivered response, including ones whose errorCode is not
                        // 0.
                        successCount.incrementAndGet()
                        if (it.errorCode == 0) {
                            Logger.i("abTestConfigInfo:${it.bucketId}<--->${it.testValue?.toString()}")
                            // The map key comes from the parsed test_value, while the preference
                            // key is the requested id. Nothing is kept when the parsed body has no
                            // test id.
                            it.testValue?.testId?.let { key ->
                                ABTestManager.testConfigMap[key] = it
                                ABTestPreferences.saveConfig(testId, it)
                            }
                        } else {
                            Logger.d("getABTestConfig failed, error code ${it.errorCode}")
                        }
                    }, {
                        Logger.e("testid $testId request config failed", it)
                    }, {
                        countDownLatch.countDown()
                    })
            addDisposable(disposable)
        }

        try {
            countDownLatch.await(60, TimeUnit.SECONDS)
            // For example, 2 responses out of 3 ids leave lastSyncTimeMs unchanged, so the next
            // loadAndSync starts another sync. With no ids the success count is 0, so no time is
            // recorded either.
            if (successCount.get() <= 0 || successCount.get() != efficaciousTestIds.size) return
            ABTestPreferences.lastSyncTimeMs = System.currentTimeMillis()
        } catch (e: InterruptedException) {
            Logger.e("SyncABTestConfig timeout", e)
            return
        }
    }

    override fun onDestroy() {
        disposeAll()
        super.onDestroy()
    }

    private class TestIdListTypeToken : TypeToken<List<String>>() {}

    private fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    private fun disposeAll() {
        if (compositeDisposable.isDisposed) return
        compositeDisposable.dispose()
    }

    /**
     * Runs inside map, so parsing happens on the IO thread before the result callback sees the
     * model.
     */
    private object TestValueParser : io.reactivex.functions.Function<ABTestConfigModel, ABTestConfigModel> {
        override fun apply(it: ABTestConfigModel): ABTestConfigModel {
            return parseTestValue(it)
        }

        fun parseTestValue(it: ABTestConfigModel): ABTestConfigModel {
            // Overwrites testValue with the parse of testValueStr; a null string gives a null
            // testValue.
            it.testValue = GsonUtils.getGson().fromJson<ABTestConfigModel.ABTestValue>(it.testValueStr, object : TypeToken<ABTestConfigModel.ABTestValue>() {}.type)
            return it
        }
    }
}
