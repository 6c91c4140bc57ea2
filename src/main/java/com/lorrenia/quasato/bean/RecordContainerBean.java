package com.lorrenia.quasato.bean;

/**
 * A playlist with its recordings; the start reads none of its fields.
 */
public class RecordContainerBean {
}
