package com.lorrenia.quasato.playdetail.component

/**
 * The play detail page's info row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class PlayDetailInfoComponent {
    class Model
}
