package com.lorrenia.quasato.bean.RequestBean;

/**
 * A recording's new description; nothing in the start sends it yet.
 */
public class UpdateRecordingDescRequest {
}
