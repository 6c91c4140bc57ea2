package com.lorrenia.quasato.magicad

/**
 * A magic ad card row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class MagicAdCardComponent {
    class Model
}
