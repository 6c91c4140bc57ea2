/*
 * Maps effect package URLs to zip names, unzip folder names and file paths under the "effect"
 * storage folder, and checks or reads files inside unzipped packages.
 */
package com.lorrenia.live.module.effect;

import android.text.TextUtils;

import com.lorrenia.common.utils.StorageUtils;
import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.live.module.gift.helper.BaseResourcesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解压以后，资源路径、文件名
 */

public class EffectResourcesHelper extends BaseResourcesHelper {

    public EffectResourcesHelper() {
        super(StorageUtils.getDirPath(App.INSTANCE, "effect"));
    }

    /**
     * Returns the part after the last "/", e.g. ".../y/bubble1.zip" gives "bubble1.zip"; with no
     * "/" it returns "".
     */
    public String getZipFileName(String zipUrl) {
        if (!TextUtils.isEmpty(zipUrl) && zipUrl.contains("/")) {
            return zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
        }
        return "";
    }

    /**
     * Returns the text between the last "/" and the last ".zip", e.g. "bubble1"; returns "" when
     * there is no ".zip" after the slash or the name between them would be empty.
     */
    public String getUnzipDirName(String zipUrl) {
        if (!TextUtils.isEmpty(zipUrl) && zipUrl.contains("/") && zipUrl.length() > zipUrl.lastIndexOf("/") + 1
                && zipUrl.lastIndexOf("/") + 1 < zipUrl.lastIndexOf(".zip")) {
            return zipUrl.substring(zipUrl.lastIndexOf("/") + 1, zipUrl.lastIndexOf(".zip"));
        }
        return "";
    }

    /**
     * Builds root + unzip folder + "/" + subName and returns it only if that file exists;
     * otherwise it returns "".
     */
    public String getResourcePath(String zipUrl, String subName) {
        if (!TextUtils.isEmpty(zipUrl) && zipUrl.contains("/")) {
            String finalName = getUnzipDirName(zipUrl);
            String filePath = getRootPath() + finalName + "/" + subName;
            if (FileUtils.exists(filePath)) {
                return filePath;
            }
        }
        return "";
    }

    //图片类型
    public boolean hasImageResources(String zipFileName) {
        return FileUtils.hasFilesOfType(getRootPath() + zipFileName, "gif", "jpg", "png");
    }


    /**
     * Reads root/<folder>/<name>.json; any failure, such as a missing file or invalid JSON, gives
     * null, which callers treat as "leave colors unchanged".
     */
    public JSONObject readJsonConfig(String zipFileName, String name) {
        try {
            String filePath = getRootPath() + zipFileName + "/" + name + ".json";
            log("EffectResourcesHelper filePath=" + filePath);
            String data = FileUtils.readFileToString(filePath);
            log("EffectResourcesHelper filePath=" + filePath + "; data=" + data);
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
