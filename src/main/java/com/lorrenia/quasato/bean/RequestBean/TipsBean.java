package com.lorrenia.quasato.bean.RequestBean;

/**
 * The tips shown to the user; the start reads none of its fields.
 */
public class TipsBean {
}
