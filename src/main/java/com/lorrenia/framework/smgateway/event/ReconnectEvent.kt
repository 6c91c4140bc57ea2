/*
 * An empty marker event posted on RxBus; HeartBeat reschedules its next beat when it receives one.
 */
package com.lorrenia.framework.smgateway.event

class ReconnectEvent {
}
