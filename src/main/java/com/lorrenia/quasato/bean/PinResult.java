package com.lorrenia.quasato.bean;

/**
 * The answer of pinning or unpinning a recording; the start reads none of its fields.
 */
public class PinResult {
}
