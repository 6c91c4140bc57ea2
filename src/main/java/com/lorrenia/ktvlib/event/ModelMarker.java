/*
 * Declares an empty class with no fields or methods.
 */
package com.lorrenia.ktvlib.event;

public class ModelMarker {
}
