/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorrenia.quasato.player.event;

public class EmptyHolderTwo {
}
