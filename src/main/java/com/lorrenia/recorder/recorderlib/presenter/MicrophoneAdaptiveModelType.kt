/*
 * A Gson type token that captures MicrophoneAdaptiveModel for deserialization.
 */
package com.lorrenia.recorder.recorderlib.presenter

import com.lorrenia.recorder.recorderlib.bean.MicrophoneAdaptiveModel

internal class MicrophoneAdaptiveModelType() : com.google.gson.reflect.TypeToken<MicrophoneAdaptiveModel>()
