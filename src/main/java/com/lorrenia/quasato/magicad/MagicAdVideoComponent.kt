package com.lorrenia.quasato.magicad

/**
 * A magic ad video row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class MagicAdVideoComponent {
    class Model
}
