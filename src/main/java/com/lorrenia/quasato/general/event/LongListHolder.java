/*
 * Holds the caller's List of Long ids by reference; no copy is made.
 */
package com.lorrenia.quasato.general.event;

import java.util.List;

/**
 * 同 {@link LongHolder} 的数列版本
 */
public class LongListHolder {
    public List<Long> ids;

    public LongListHolder(List<Long> ids) {
        this.ids = ids;
    }
}
