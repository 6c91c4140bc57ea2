package com.lorrenia.recorderinterfacelib.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.effect.AECustomParam
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.audio.parms.effect.AESpeedShiftParam
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam
import java.lang.reflect.Type

/**
 * The audio effect chosen for a track of a recording (the vocal, the accompaniment): its type and
 * the parameters it runs with. It travels in Intents and drafts with its parameters, which are
 * read back as the class that its type takes.
 */
@JsonAdapter(AudioEffectModel.JsonForm::class)
class AudioEffectModel(val effectType: AudioEffectType, var effectParam: AEParam?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(effectType.name)
        dest.writeString(effectParam?.let { GSON.toJson(it) })
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AudioEffectModel> {
        private val GSON = Gson()

        /** The class of the parameters that an effect of this type takes. */
        private fun paramClass(type: AudioEffectType): Class<out AEParam> = when (type) {
            AudioEffectType.CUSTOM -> AECustomParam::class.java
            AudioEffectType.TONESHIFT -> AEToneShiftParam::class.java
            AudioEffectType.SPEEDSHIFT -> AESpeedShiftParam::class.java
            else -> AEParam::class.java
        }

        override fun createFromParcel(source: Parcel): AudioEffectModel {
            val type = AudioEffectType.valueOf(source.readString()!!)
            return AudioEffectModel(type, source.readString()?.let { GSON.fromJson(it, paramClass(type)) })
        }

        override fun newArray(size: Int): Array<AudioEffectModel?> = arrayOfNulls(size)
    }

    /** The JSON form in a draft: the type's name and its parameters; an unknown type reads as none. */
    class JsonForm : JsonSerializer<AudioEffectModel>, JsonDeserializer<AudioEffectModel> {
        override fun serialize(src: AudioEffectModel, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val json = JsonObject()
            json.addProperty("effectType", src.effectType.name)
            src.effectParam?.let { json.add("effectParam", context.serialize(it, it.javaClass)) }
            return json
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AudioEffectModel? {
            val obj = json.asJsonObject
            val type = AudioEffectType.values().firstOrNull { it.name == obj.get("effectType")?.asString } ?: return null
            val param = obj.get("effectParam")?.let { context.deserialize<AEParam>(it, paramClass(type)) }
            return AudioEffectModel(type, param)
        }
    }
}
