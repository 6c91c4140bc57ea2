package com.lorrenia.quasato.bean;

/** Asks the song detail page to show its last tab. */
public class SingSongDetailInnerJumpEvent {
}
