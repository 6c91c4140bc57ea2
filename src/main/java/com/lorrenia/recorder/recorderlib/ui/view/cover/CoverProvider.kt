package com.lorrenia.recorder.recorderlib.ui.view.cover

import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import io.reactivex.Observable

/**
 * 封面生成的接口
 */
interface CoverProvider {
    /**
     * 设置songRecordInfo
     * @param songRecordInfo 录音歌曲bean
     */
    fun setData(songRecordInfo: SongRecordInfo?)

    /**
     * 设置封面
     * @param path String 封面图片路径
     */
    fun setCoverPath(path: String?)

    /**
     * 生成最终需要上传的封面
     * @param renderToFile Boolean
     * - true: 不渲染，直接返回封面路径
     * - false: 需要时将封面渲染并保存为文件
     * @return Observable<String> 生成的最终封面文件路径
     */
    fun getCoverPath(renderToFile: Boolean): Observable<String>
}
