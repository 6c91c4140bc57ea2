/*
 * Captures RecordingVideoDetailResponseModel as a Gson type, used as the type of the props detail
 * cache entry.
 */
package com.lorrenia.quasato.contentclassify.bgm

import com.google.gson.reflect.TypeToken
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel

class PropsVideoDetailTypeToken : TypeToken<RecordingVideoDetailResponseModel>()
