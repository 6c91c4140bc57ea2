package com.lorrenia.quasato.general.event;

/**
 * Posted on RxBus when the user has stayed in a KTV room long enough for the stay task to be checked.
 */
public class KtvStayCheckEvent {
}
