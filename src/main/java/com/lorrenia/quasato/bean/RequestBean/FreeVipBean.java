package com.lorrenia.quasato.bean.RequestBean;

/**
 * The answer of the free VIP call; the start reads none of its fields.
 */
public class FreeVipBean {
}
