/*
 * Gson adapter that writes byte arrays as Base64 strings and reads them back, using Android's
 * DEFAULT flags, which wrap long output with line breaks.
 */
package com.lorrenia.imsdk.api.codec

import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class Base64Adapter : TypeAdapter<ByteArray>() {

    override fun write(writer: JsonWriter, value: ByteArray?) {
        writer.value(Base64.encodeToString(value, Base64.DEFAULT))
    }

    override fun read(reader: JsonReader): ByteArray {
        return Base64.decode(reader.nextString(), Base64.DEFAULT)
    }
}
