package com.lorrenia.quasato.bean.RequestBean;

/**
 * Reports a share of a recording; nothing in the start sends it yet.
 */
public class ShareBean {
}
