package com.lorrenia.quasato.bean.RequestBean;

/**
 * The content languages that the user picks; nothing in the start sends it yet.
 */
public class ContentLanguageRequest {
}
