/*
 * An empty marker class with no fields; instances differ only by identity.
 */
package com.lorrenia.ktvlib.event

class EmptyEventOne
