/*
 * Tracks, for each path, whether composing is done and whether a cover is selected, and deletes
 * that path from disk once both are true. Every map access in markCoverSelected runs while holding
 * a lock on the map.
 */
package com.lorrenia.quasato.songcache

import androidx.collection.ArrayMap
import com.lorrenia.quasato.utils.FileDeleter
import java.io.File

object MediaStateCache {
    private val mVideoFileMap by lazy { ArrayMap<String, State>() }


    /**
     * 标记相关路径标记已使用，如果全部节点已使用则释放对象
     */
    fun markCoverSelected(path: String?, isCoverSelect: Boolean) {
        if (path != null) {
            // releaseIfDone reads and removes entries without locking, so it depends on being
            // called inside this block.
            synchronized(mVideoFileMap) {
                val state = mVideoFileMap[path]
                if (state != null) {
                    state.isCoverSelected = isCoverSelect
                    releaseIfDone(path)
                } else {
                    // The first call for a path records only the cover flag, with composeDone
                    // false.
                    mVideoFileMap[path] = createState(composeDone = false, coverSelected = isCoverSelect)
                }
            }
        }
    }

    /**
     * 如果状态满足释放条件则释放
     */
    private fun releaseIfDone(path: String) {
        val state = mVideoFileMap[path]
        // Both flags must be true; otherwise the entry stays in the map untouched.
        if (state != null && state.isComposeDone && state.isCoverSelected) {
            // 释放缓存对象
            try {
                if (!path.isEmpty()) {
                    val file = File(path)
                    if (file.exists()) {
                        FileDeleter.deleteDir(file)
                    }
                }
            } catch (e: Exception) {

            }
            // The entry is removed even if deletion threw, so a failed delete is never retried.
            mVideoFileMap.remove(path)
        }
    }


    private fun createState(
        composeDone: Boolean,
        coverSelected: Boolean
    ) = State(isComposeDone = composeDone, isCoverSelected = coverSelected)

    private data class State(
        val isComposeDone: Boolean = false,
        var isCoverSelected: Boolean = false
    )
}
