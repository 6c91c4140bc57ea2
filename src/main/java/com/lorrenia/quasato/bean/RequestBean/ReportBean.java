package com.lorrenia.quasato.bean.RequestBean;

/**
 * A report of a recording; nothing in the start sends it yet.
 */
public class ReportBean {
}
