package com.lorrenia.quasato.playdetail.adapter;

import com.lorrenia.quasato.general.bean.Recordings;

/**
 * One row of the up-next list: a recording with its song, user and invite, as Recordings holds
 * them.
 */
public class RecordingItem extends Recordings {
}
