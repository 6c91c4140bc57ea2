package com.lorrenia.quasato.trend.adapter3.card

/**
 * A nearby card of the feed; LegoFactory registers its Model, which has no field that the factory compares.
 */
class NearbyCardComponent {
    class Model
}
