package com.lorrenia.quasato.ktv.sing;

import android.app.Activity;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.quasato.general.bean.SearchSong;
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider;
import com.lorrenia.recorderinterfacelib.RecorderFacade;

/**
 * Sings a song that the party room's song search picked: the song is sung in the party room, so
 * the recorder page is set from the search's log record (with the song's place in the results)
 * and the user goes back into the room.
 */
public class KtvSingLauncher {

    public static void start(Activity activity, SearchSong song, int index, LogRecordBean log) {
        RecorderFacade.initRecorderPage(log.getPage(), log.getSource(), index);
        KtvFragmentProvider.openKtvRoom(activity);
    }
}
