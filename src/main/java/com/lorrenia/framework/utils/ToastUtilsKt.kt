/*
 * Shows short, long and centred toasts, from a string or a resource id, on the App.INSTANCE
 * context. Each one checks isInForeground first. In the foreground, ToastCompat shows the toast
 * directly. Otherwise an SmToast is passed through ToastHelper.prepare and shown by safeShow. The
 * resource-id and extension forms only forward to these.
 */
@file:JvmName("ToastUtilsKt")

package com.lorrenia.framework.utils

import android.view.Gravity
import android.widget.Toast
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.toast.SmToast
import com.lorrenia.framework.utils.toast.ToastCompat
import com.lorrenia.framework.utils.toast.ToastHelper

fun showToast(msg: String?){
    // A null message shows nothing.
    msg?.let {
        if(isInForeground()){
            ToastCompat.makeText(App.INSTANCE,it,Toast.LENGTH_SHORT).show()
        }else{
            SmToast.makeText(App.INSTANCE,it,Toast.LENGTH_SHORT).also { toast ->
                ToastHelper.prepare(toast)
            }.safeShow()
        }
    }

}

fun showLongToast(msg: String){
    if(isInForeground()){
        ToastCompat.makeText(App.INSTANCE,msg,Toast.LENGTH_LONG).show()
    }else{
        SmToast.makeText(App.INSTANCE,msg,Toast.LENGTH_LONG).also { toast ->
            ToastHelper.prepare(toast)
        }.safeShow()
    }
}

fun showToast(resId: Int){
    if(isInForeground()){
        ToastCompat.makeText(App.INSTANCE,resId,Toast.LENGTH_SHORT).show()
    }else{
        SmToast.makeText(App.INSTANCE,resId,Toast.LENGTH_SHORT).also { toast ->
            ToastHelper.prepare(toast)
        }.safeShow()
    }
}

fun showLongToast(resId: Int){
    if(isInForeground()){
        ToastCompat.makeText(App.INSTANCE,resId,Toast.LENGTH_LONG).show()
    }else{
        SmToast.makeText(App.INSTANCE,resId,Toast.LENGTH_LONG).also { toast ->
            ToastHelper.prepare(toast)
        }.safeShow()
    }
}

fun showToastResId(resId: Int) = showToast(resId)

fun showLongToastResId(resId: Int) = showLongToast(resId)

/**
 * The JVM name keeps this extension apart from showToast(String?) for Java callers, since both
 * would compile to one static method taking a String.
 */
@JvmName("showToastOf")
fun String?.showToast() = showToast(this)

fun showCenterToast(string: String){
    if(isInForeground()){
       // Gravity is set before show, so the toast appears centred with zero offset.
       ToastCompat.makeText(App.INSTANCE,string,Toast.LENGTH_SHORT).apply {
           setGravity(Gravity.CENTER,0,0)
       }.show()
    }else{
        SmToast.makeText(App.INSTANCE,string,Toast.LENGTH_SHORT).apply {
            ToastHelper.prepare(this)
            setGravity(Gravity.CENTER,0,0)
        }.safeShow()
    }
}

/**
 * Any exception from show is caught and dropped, so a background toast that fails leaves no trace
 * and does not crash the caller.
 */
private fun Toast.safeShow(){
    try {
        this.show()
    } catch (e:Exception){
    }
}

private fun isInForeground() = ScreenUtils2.isAppForeground()
