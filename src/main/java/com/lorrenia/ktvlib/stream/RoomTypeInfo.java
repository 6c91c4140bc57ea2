/*
 * Carries a room type string through listener callbacks; isKaxRoom compares it with "kaxroom" and
 * tolerates null via TextUtils.equals.
 */
package com.lorrenia.ktvlib.stream;

import android.text.TextUtils;

public class RoomTypeInfo {

    public String roomType;

    public RoomTypeInfo(String roomType) {
        this.roomType = roomType;
    }

    public boolean isKaxRoom() {
        return TextUtils.equals(roomType, "kaxroom");
    }
}
