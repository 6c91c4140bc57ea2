package com.lorrenia.quasato.profile.rank

/**
 * A row of the rank list; LegoFactory registers its Model, which has no field that the factory compares.
 */
class RankItemComponent {
    class Model
}
