package com.lorrenia.quasato.bean.RequestBean;

/**
 * A report of a live room; nothing in the start sends it yet.
 */
public class LiveReportBean {
}
