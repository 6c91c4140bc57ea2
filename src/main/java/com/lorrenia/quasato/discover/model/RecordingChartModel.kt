package com.lorrenia.quasato.discover.model

/**
 * A recording chart row of the discover page; LegoFactory registers it, with no field that the factory compares.
 */
class RecordingChartModel
