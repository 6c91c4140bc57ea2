package com.lorrenia.quasato.general.bean.tweet;

/**
 * Whether the server counted the reported listening time.
 */
public class CoverPlayResponseBean {

    public boolean status;
}
