/*
 * Uploads a new group avatar in three chained network steps: fetch an upload URL for the group,
 * post the image bitmap to it, then send an updateGroupDetail request and emit the resulting
 * GroupDetailBean. The file path first decodes and scales the image; the bitmap path posts the
 * given bitmap through AvatarUploadStep. Both pipelines end with RxCache's pass-through
 * transformer, and nothing runs until the returned Observable is subscribed.
 */
package com.lorrenia.chatlib.utils

import android.graphics.Bitmap
import android.net.Uri
import com.lorrenia.chatlib.bean.request.GroupAvatarUploadUrlResponseBean
import com.lorrenia.chatlib.bean.request.UpdateGroupInfoRequest
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.App
import com.lorrenia.framework.network.HttpClient
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File
import java.io.FileNotFoundException

class GroupAvatarUploader {

    /**
     * 上传群头像
     */
    fun uploadAvatar(groupId: String, file: File): Observable<GroupDetailBean> {
        return ChatApiHolder.API.getGroupAvatarUploadUrl(groupId)
            .flatMap {
                // A missing upload URL becomes an empty string rather than null, so the post is
                // still attempted.
                val uploadUrl = it.uploadUrl.orEmpty()
                // A file that cannot be decoded ends the stream with FileNotFoundException before
                // anything is posted.
                val bitmap = decodeScaledFile(file) ?: return@flatMap Observable.error<GroupDetailBean>(FileNotFoundException("file not found"))
                HttpClient.postBitmap(uploadUrl, bitmap)
                    .flatMap { ed ->
                        ChatApiHolder.API.updateGroupDetail(groupId, UpdateGroupInfoRequest(null, true, null))
                    }
            }
            .compose(RxCache.passThroughTransformer())
    }

    fun uploadAvatarFromUri(groupId: String, fileUri: Uri): Observable<GroupDetailBean> {
        return uploadAvatar(groupId, File(fileUri.path))
    }

    /**
     * 上传群头像
     */
    fun uploadAvatarBitmap(groupId: String, bitmap: Bitmap): Observable<GroupDetailBean> {
        return ChatApiHolder.API.getGroupAvatarUploadUrl(groupId)
            .flatMap(AvatarUploadStep(bitmap, groupId))
            .compose(RxCache.passThroughTransformer())
    }

    internal class AvatarUploadStep(private val bitmap: Bitmap, private val groupId: String) : Function<GroupAvatarUploadUrlResponseBean, Observable<GroupDetailBean>> {

        override fun apply(t: GroupAvatarUploadUrlResponseBean): Observable<GroupDetailBean> {
            return uploadAndUpdate(t)
        }

        fun uploadAndUpdate(responseBean: GroupAvatarUploadUrlResponseBean): Observable<GroupDetailBean> {
            val uploadUrl = responseBean.uploadUrl.orEmpty()
            return HttpClient.postBitmap(uploadUrl, bitmap)
                .flatMap { ChatApiHolder.API.updateGroupDetail(groupId, UpdateGroupInfoRequest(null, true, null)) }
        }

    }

    private fun decodeScaledFile(file: File): Bitmap? {
        val uri = Uri.fromFile(file)
        val unscaled = ImagePickUtils.decodeBitmapFromUri(App.INSTANCE, uri)
        // Passes the decoded bitmap to scaleDown with 1024; an undecodable file gives null.
        return unscaled?.let { BitmapUtils.scaleDown(it, 1024) }
    }
}
