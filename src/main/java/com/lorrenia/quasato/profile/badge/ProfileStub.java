/*
 * Empty public class with no fields or methods of its own.
 */
package com.lorrenia.quasato.profile.badge;

public class ProfileStub {
}
