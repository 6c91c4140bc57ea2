/*
 * Streams one byte range of a file as an OkHttp request body. contentLength reports the range
 * size, and writeTo reopens the file on every call, seeks to offset and copies through a 4 KB
 * buffer until length bytes are written, closing the file afterwards.
 */
package com.lorrenia.quasato.uploader.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

class SliceRequestBody(private val filePath: String, private val offset: Long, private val length: Long) :
    RequestBody() {
    private val logTag = SliceRequestBody::class.java.simpleName

    override fun contentType(): MediaType? {
        return MediaType.parse("application/offset+octet-stream")
    }

    override fun contentLength(): Long {
        return length
    }

    override fun writeTo(sink: BufferedSink) {
        val raf = RandomAccessFile(filePath, "r")
        val fc: FileChannel = raf.channel
        try {
            fc.position(offset)
            val buffer = ByteBuffer.allocate(4096)
            var leftLength = length
            var readBytes: Int
            while (leftLength > 0) {
                readBytes = fc.read(buffer)
                // A file that ends before offset plus length fails the write instead of sending
                // fewer bytes than contentLength promised.
                if (readBytes <= 0) {
                    throw Exception("file read exception")
                }
                // The last read can run past the range, so it is cut: with length 5000 the second
                // read of up to 4096 bytes sends only 904.
                sink.write(buffer.array(), 0, if (readBytes > leftLength) leftLength.toInt() else readBytes)
                buffer.clear()
                leftLength -= readBytes
            }
        } finally {
            fc.close()
            raf.close()
        }
    }
}
