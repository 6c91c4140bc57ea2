package com.lorrenia.quasato.connect.adapter

/**
 * A row of the connect list; LegoFactory registers its Model, which has no field that the factory compares.
 */
class ConnectItemComponent {
    class Model
}
