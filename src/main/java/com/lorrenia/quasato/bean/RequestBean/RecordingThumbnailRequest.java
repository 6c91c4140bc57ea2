package com.lorrenia.quasato.bean.RequestBean;

/**
 * Asks for a recording's thumbnail upload; nothing in the start sends it yet.
 */
public class RecordingThumbnailRequest {
}
