package com.lorrenia.quasato.controller

/**
 * A listener that a recording page hands to its presenter, to be told of the record
 * controller's work. The capture presenter only keeps it.
 */
interface RecordControllerListener
