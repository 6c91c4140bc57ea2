/*
 * Restarts an RxJava interval whose ticks run PeriodicStatusTask. Each tick subscribes to
 * ProximitySensorUtils.observeProximity and logs the first three sensor values as axes, then logs
 * battery level, voltage, temperature and charging state, both tagged with the current page and
 * source from StateManager. The only state is the timer, and start disposes any running one first
 * so repeated starts do not stack.
 */
package com.lorrenia.quasato.util

import com.lorrenia.common.utils.BatteryHelper
import com.lorrenia.common.utils.ProximitySensorUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Logs gyroscope and battery status right away and then every five minutes.
 */
object DeviceStatusReporter {

    private var timer: Disposable? = null

    fun start() {
        stop()
        // The initial delay is zero, so the first report fires at subscription, then every five
        // minutes.
        timer = Observable.interval(0, 5, TimeUnit.MINUTES).subscribe(PeriodicStatusTask)
    }

    fun stop() {
        timer?.let { if (!it.isDisposed) it.dispose() }
        timer = null
    }

    private object PeriodicStatusTask : Consumer<Long> {
        override fun accept(t: Long) {
            // A new subscription is made on each tick. The handler reads values[0] to values[2],
            // so each emitted event needs at least three values.
            ProximitySensorUtils.observeProximity().subscribe {
                val gyroscopeEvent = HashMap<String, Any>()
                gyroscopeEvent["axisX"] = it.values[0]
                gyroscopeEvent["axisY"] = it.values[1]
                gyroscopeEvent["axisZ"] = it.values[2]
                EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "gyroscope", StateManager.getInstance().getCurrentSource(), gyroscopeEvent)
            }
            val bs = BatteryHelper.getBatteryStatus(App.INSTANCE)
            // A null battery status skips the battery event, while the sensor subscription above
            // is still made.
            if (bs != null) {
                val event = HashMap<String, Any>()
                event["level"] = bs.level
                event["voltage"] = bs.voltage
                event["temperature"] = bs.temperature
                event["isCharging"] = bs.isCharging
                EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "battery", StateManager.getInstance().getCurrentSource(), event)
            }
        }
    }
}
