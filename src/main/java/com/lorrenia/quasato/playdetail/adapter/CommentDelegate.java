package com.lorrenia.quasato.playdetail.adapter;

/**
 * A comment row of the play detail list; LegoFactory keys it by its value.
 */
public class CommentDelegate {
    public static class CommentModel {
        public Object value;
    }
}
