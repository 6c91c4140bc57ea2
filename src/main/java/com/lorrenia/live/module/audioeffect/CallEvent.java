/*
 * One sound effect entry holding an id, a label, a drawable resource and an on-disk sound path,
 * plus a sort count that LiveCallManager loads from and saves to preferences.
 */
package com.lorrenia.live.module.audioeffect;

import java.io.Serializable;

public class CallEvent implements Serializable {
        public int id;
        public int resId;
        public int sort = 0;

        public String name;
        public String soundPath;

        public CallEvent(int id, String name, int resId, String soundPath) {
            this.id = id;
            this.name = name;
            this.resId = resId;
            this.soundPath = soundPath;
        }
}
