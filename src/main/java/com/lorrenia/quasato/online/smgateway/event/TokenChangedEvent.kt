/*
 * An empty event class, posted on RxBus each time a gateway login saves a token.
 */
package com.lorrenia.quasato.online.smgateway.event

class TokenChangedEvent
