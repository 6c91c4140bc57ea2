package com.lorrenia.quasato.bean;

/** The regions that charts can be filtered by; the start reads none of its fields. */
public class RegionsBean {
}
