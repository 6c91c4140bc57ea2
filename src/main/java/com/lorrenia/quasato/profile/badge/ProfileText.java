/*
 * Holds one mutable public text string with no default or validation.
 */
package com.lorrenia.quasato.profile.badge;

public class ProfileText {
    public String text;
}
