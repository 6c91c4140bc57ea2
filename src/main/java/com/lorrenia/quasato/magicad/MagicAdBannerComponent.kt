package com.lorrenia.quasato.magicad

/**
 * A magic ad banner row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class MagicAdBannerComponent {
    class Model
}
