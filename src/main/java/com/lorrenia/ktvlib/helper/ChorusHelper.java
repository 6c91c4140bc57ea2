package com.lorrenia.ktvlib.helper;

import com.lorrenia.quasato.audio.parms.RecordVars;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * A room duet's recording values.
 */
public final class ChorusHelper {

    private ChorusHelper() {
    }

    /**
     * Fills [vars] for the duet [media] that this user sings as part [player] (1 or 2): the song,
     * who started it, and the parts' avatars (this user's on their own part, the starter's on the
     * other).
     */
    public static void fillRecordVars(SMMediaBean media, RecordVars vars, int player) {
        vars.setMediaType(media.getMedia_type());
        vars.setSongId(media.getSongId());
        vars.setPlayerType(player);
        vars.setStartRecordingUserName(media.startRecordingUserName);
        vars.setStartRecordingUserAvatar(media.startRecordingUserAvatar);
        UserModel me = UserManager.INSTANCE.getCurrentUser();
        String myAvatar = me != null ? me.avatar : null;
        vars.setFirstAvatar(player == 1 ? myAvatar : media.startRecordingUserAvatar);
        vars.setSecondAvatar(player == 1 ? media.startRecordingUserAvatar : myAvatar);
    }
}
