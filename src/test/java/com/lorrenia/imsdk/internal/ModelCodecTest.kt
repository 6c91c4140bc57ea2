/*
 * Checks ModelCodec's round trip of a missive and its decoding of content by type name. A missive
 * is turned into a wire model under the sender's id, then encoded and parsed. It is then turned
 * back into a missive for the reader's id, and its content class comes back through the name given
 * to registerType. Unknown names keep their raw bytes, and a class with no ContentType name is
 * refused.
 */
package com.lorrenia.imsdk.internal

import com.lorrenia.imsdk.entity.Category2
import com.lorrenia.imsdk.entity.Direction
import com.lorrenia.imsdk.entity.MentionEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.UserEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.ContentType
import com.lorrenia.imsdk.entity.content.ErrorContentEntity
import com.lorrenia.imsdk.entity.content.UnknownContentEntity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ModelCodecTest {

    @ContentType("test_text")
    class TextEntity(val text: String) : ContentEntity() {
        /**
         * Decodes the UTF-8 bytes that encode writes, so the accented text survives.
         */
        constructor(bytes: ByteArray) : this(String(bytes, Charsets.UTF_8))
        override fun encode(): ByteArray = text.toByteArray(Charsets.UTF_8)
    }

    /**
     * Has a byte constructor but no ContentType annotation.
     */
    class NoTypeEntity(bytes: ByteArray) : ContentEntity() {
        override fun encode(): ByteArray = ByteArray(0)
    }

    @Test
    fun missiveSurvivesTheWireAndIsFiledUnderItsSender() {
        // Registers the test_text name used below, so decoding can rebuild a TextEntity.
        ModelCodec.registerType(TextEntity::class.java)
        val sent = MissiveEntity(7L, Category2.SINGLE, UserEntity(3L, "Ann", "a.png"), "test_text",
                TextEntity("héllo"), "x", MentionEntity(2, listOf(7L)), 11L, 12L)

        // 3 is the sender's id, matching the UserEntity.
        val json = ModelCodec.encode(ModelCodec.toModel(sent, 3L))
        val got = ModelCodec.toMissive(ModelCodec.parse(json), 7L)

        assertEquals("héllo", (got.content as TextEntity).text)
        // The missive is read by user 7, not its sender, so it counts as received.
        assertEquals(Direction.RECV, got.purposed)
        assertEquals(3L, got.targetId)          // the other party: the sender
        assertEquals(7L, got.recierId)
        assertEquals(Category2.SINGLE, got.category)
        assertEquals("Ann", got.user?.name)
        assertEquals(MentionEntity(2, listOf(7L)), got.mention)
        assertEquals(11L, got.clientStamp)
        // A decoded missive starts unread.
        assertEquals(0, got.readStatus.status)
    }

    @Test
    fun controlCodeAndUnknownContent() {
        // The error type reads its bytes as decimal text, so "404" becomes 404L.
        val error = ModelCodec.decodeContent("error", "404".toByteArray())
        assertEquals(404L, (error as ErrorContentEntity).code)

        val unknown = ModelCodec.decodeContent("no_such_type", byteArrayOf(1, 2))
        assertTrue(unknown is UnknownContentEntity)
        // encode returns the bytes the entity was given.
        assertArrayEquals(byteArrayOf(1, 2), unknown.encode())
    }

    @Test(expected = IllegalArgumentException::class)
    fun typeWithoutNameIsRefused() {
        ModelCodec.registerType(NoTypeEntity::class.java)
    }
}
