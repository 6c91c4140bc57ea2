package com.lorrenia.quasato.audio.parms.effect;

/**
 * The parameters of one audio effect: an effect that takes no values is given a plain AEParam, each
 * effect that takes values has its own subclass.
 */
public class AEParam implements java.io.Serializable {
}
