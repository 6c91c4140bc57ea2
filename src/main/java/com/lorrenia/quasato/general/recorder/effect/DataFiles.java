package com.lorrenia.quasato.general.recorder.effect;

import android.text.TextUtils;

public class DataFiles {

    /**
     * 判断文件是否是data文件
     * @param filePath 文件地址
     * @return true表示是, false表示不是
     */
    public static boolean isDataFile(String filePath) {
        // A null or empty path gives false. The ".data" suffix matches in any letter case.
        return !TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".data");
    }
}
