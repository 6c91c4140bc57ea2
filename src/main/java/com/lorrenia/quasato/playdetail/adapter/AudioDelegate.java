package com.lorrenia.quasato.playdetail.adapter;

/**
 * An audio row of the play detail list; LegoFactory keys it by its value.
 */
public class AudioDelegate {
    public static class AudioModel {
        public Object value;
    }
}
