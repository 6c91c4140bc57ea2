package com.lorrenia.quasato.discover.event;

/** Reloads the discover page for the country with this code. */
public class CountryResetEvent {
    private final String code;

    public CountryResetEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
