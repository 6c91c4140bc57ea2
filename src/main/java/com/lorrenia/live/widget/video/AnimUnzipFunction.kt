/*
 * Turns an animation zip path into its extracted folder and parsed config. It serves as an RxJava
 * map step, and any failure surfaces as an IOException.
 */
package com.lorrenia.live.widget.video

import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.ZipUtils
import io.reactivex.functions.Function
import java.io.File
import java.io.IOException

internal object AnimUnzipFunction : Function<String, Pair<String, AnimBean>> {

    @Throws(IOException::class)
    override fun apply(zipPath: String): Pair<String, AnimBean> {
        return unzipAndLoadConfig(zipPath)
    }

    @Throws(IOException::class)
    fun unzipAndLoadConfig(path: String): Pair<String, AnimBean> {
        val zipFile = File(path)
        // 解压的目标路径
        val destFolderPath = "${MovieAnimView.animDir()}${File.separator}${zipFile.nameWithoutExtension}${File.separator}"
        val destFolder = File(destFolderPath)
        // 成功解压过就不再解压,失败或者不存在就重新解压
        if (!destFolder.exists() && !ZipUtils.unzip(zipFile, destFolderPath).first) {
            // 不成功就删除目标文件夹,然后抛异常
            FileUtils.deleteFile(destFolder)
            throw IOException("unzip error: ${zipFile.path}")
        }

        // 读取配置文件
        val configJson = FileUtils.readFileToString("${destFolderPath}${File.separator}config.json")
        // The config path ends up with a doubled separator because destFolderPath already ends in
        // one.
        val config = JsonUtils.fromJson(configJson,
                AnimBean::class.java)
        return Pair(destFolderPath, config)
    }

}
