/*
 * Wraps a one-shot reading of the device's gyroscope sensor in an RxJava Observable. Subscribing
 * looks up the sensor through the app's SensorManager and registers a listener, which forwards the
 * first non-null event and then completes. A five-second timer completes the stream if it is still
 * open and unregisters the listener. A device without a gyroscope gets a stream that completes at
 * once without emitting.
 */
package com.lorrenia.common.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.lorrenia.framework.App
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

object ProximitySensorUtils {
    /**
     * Observable.create runs the shared subscriber object for each subscription, so every
     * subscriber registers its own listener.
     */
    fun observeProximity() = Observable.create(ProximitySensorSubscriber)

    private object ProximitySensorSubscriber : ObservableOnSubscribe<SensorEvent> {
        override fun subscribe(emitter: ObservableEmitter<SensorEvent>) {
            val manager = App.INSTANCE.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensors = manager.getSensorList(Sensor.TYPE_ALL)
            // Scans the full sensor list for one of gyroscope type; if none is found, the else
            // branch completes the stream empty.
            val proximity = sensors.firstOrNull { it.type == Sensor.TYPE_GYROSCOPE }
            if (proximity != null) {
                val sensor = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
                val listener = ProximitySensorListener(manager, emitter)
                // The listener receives the emitter, so sensor callbacks push straight into this
                // subscription at the game update rate.
                manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
                // Stop listening after 5 seconds if no event arrived
                Observable.timer(5, TimeUnit.SECONDS)
                        .doOnNext { if (!emitter.isDisposed) emitter.onComplete() }
                        .subscribe(SensorUnregisterAction(manager, listener))
            } else if (!emitter.isDisposed) emitter.onComplete()
        }

    }

    /**
     * Runs when the timer fires, after its doOnNext has completed the stream. It removes the
     * listener whether or not an event already arrived.
     */
    private class SensorUnregisterAction(private val manager: SensorManager, private val listener: ProximitySensorListener) : Consumer<Long> {
        override fun accept(t: Long) {
            manager.unregisterListener(listener)
        }
    }

    class ProximitySensorListener(private val manager: SensorManager, private val emitter: ObservableEmitter<SensorEvent>) : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent?) {
            // Unregistering on the first callback means each registration forwards at most one
            // event. A null event is dropped but still ends the listening.
            manager.unregisterListener(this)
            event?.let {
                if (!emitter.isDisposed) {
                    emitter.onNext(it)
                    emitter.onComplete()
                }
            }
        }
    }


}
