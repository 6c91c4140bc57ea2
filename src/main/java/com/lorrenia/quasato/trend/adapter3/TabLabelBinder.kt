package com.lorrenia.quasato.trend.adapter3

/**
 * A tab label row of the feed; LegoFactory registers its Model, which has no field that the factory compares.
 */
class TabLabelBinder {
    class Model
}
