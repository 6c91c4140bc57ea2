/*
 * Holds one selectable language: its display name, its language and country codes, the Locale
 * built from those codes, and the flag the adapter shows as checked.
 */
package com.lorrenia.quasato.language.model;

import java.util.Locale;

public class LanguageItem {
    public String languageCode;
    public String countryCode;
    public String name;
    public Locale locale;

    public boolean selected = false;

    public LanguageItem(String name, String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
        this.name = name;
        // The Locale is built once, so later changes to the code fields do not update it.
        locale = new Locale(languageCode, countryCode);
    }
}
