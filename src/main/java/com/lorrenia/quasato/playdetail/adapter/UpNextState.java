/*
 * Holds one mutable flag, which is false until a caller sets it.
 */
package com.lorrenia.quasato.playdetail.adapter;

public class UpNextState {
    public boolean enabled = false;
}
