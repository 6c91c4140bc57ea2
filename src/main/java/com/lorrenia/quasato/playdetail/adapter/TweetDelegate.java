package com.lorrenia.quasato.playdetail.adapter;

/**
 * A tweet row of the play detail list; LegoFactory keys it by its value.
 */
public class TweetDelegate {
    public static class TweetModel {
        public Object value;
    }
}
