package com.lorrenia.quasato.sing.bean;

/**
 * A song of the sing pages; the song fields are those of the general SongBean, so it can be
 * handed on wherever a general SongBean is taken.
 */
public class SongBean extends com.lorrenia.quasato.general.bean.SongBean {
}
