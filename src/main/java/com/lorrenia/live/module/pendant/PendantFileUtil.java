/*
 * Path and file helpers for pendant resources under "pendant/" in the app's external files
 * directory. A model's zip lives at DIR + zip file name, and its extracted files live in DIR +
 * resource file name + "/". PendantDownloader uses these helpers to choose where to save each zip,
 * to decide whether to extract it, and to extract it.
 */
package com.lorrenia.live.module.pendant;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ZipUtils;
import com.lorrenia.live.model.PendantInfoModel;

import java.io.File;

public class PendantFileUtil {

    private static final String TAG = PendantFileUtil.class.getSimpleName();
    public static final String DIR;

    static {
        // DIR is computed once when the class loads. Context.getExternalFilesDir returns null when
        // shared storage is unavailable, and string concatenation would then give "null/pendant/".
        DIR = App.INSTANCE.getExternalFilesDir("") + "/pendant/";
    }

    /**
     * Every helper is static; PendantRepository still builds an instance of this class.
     */
    public PendantFileUtil() {
    }

    static boolean isResourceExisting(PendantInfoModel item) {
        String adDir = item.getResourceFileName();
        Logger2.log(TAG, String.format("isExistRes folderPath = %s ; adDir = %s", DIR, adDir));
        // Checks DIR + resource file name without the trailing slash that getResourceFolder adds,
        // looking for json, jpg or png files.
        return FileUtils.hasFilesOfType(DIR + adDir, "json", "jpg", "png");
    }

    /**
     * Extracts the model's zip into its resource folder and returns whether ZipUtils.unzip worked.
     */
    static boolean unzipResource(PendantInfoModel model) {

        String folder = PendantFileUtil.getResourceFolder(model);
        String zipFile = PendantFileUtil.getZipPath(model);

        final File param = new File(zipFile);

        boolean result = ZipUtils.unzip(param, folder).getFirst();
        Logger2.log(TAG, "upZipFile Floder=" + folder + "; FileZipName=" + zipFile);
        return result;
    }

    static String getZipPath(PendantInfoModel model) {
        return DIR + model.getZipFileName();
    }

    static String getResourceFolder(PendantInfoModel data) {
        return DIR + data.getResourceFileName() + "/";
    }
}
