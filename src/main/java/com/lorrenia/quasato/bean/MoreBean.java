package com.lorrenia.quasato.bean;

/** A "show more" row at the end of a shortened list, with the text it shows. */
public class MoreBean {

    public String text;

    public MoreBean(String text) {
        this.text = text;
    }
}
