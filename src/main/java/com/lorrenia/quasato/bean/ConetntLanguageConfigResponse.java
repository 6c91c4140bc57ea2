package com.lorrenia.quasato.bean;

/**
 * The answer of the content language setting call; the start reads none of its fields.
 */
public class ConetntLanguageConfigResponse {
}
