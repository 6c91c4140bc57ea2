/*
 * Converts between the SDK's missive and control entities and the MissiveModel that
 * SdkContext.gson serializes. Content bytes become a ContentEntity through a registry keyed by
 * each class's @ContentType value. The registry starts with seven built-in classes and takes more
 * through registerType. decodeContent builds the class through its (ByteArray) constructor by
 * reflection. Outgoing missives go through toModel then encode; incoming payloads go through parse
 * then toMissive or toControl, and toMissive works out direction and filing from the caller's own
 * id.
 */
package com.lorrenia.imsdk.internal

import com.lorrenia.imsdk.api.model.ContactModel
import com.lorrenia.imsdk.api.model.MentionModel
import com.lorrenia.imsdk.api.model.MentionType
import com.lorrenia.imsdk.api.model.MissiveModel
import com.lorrenia.imsdk.api.model.SessionType
import com.lorrenia.imsdk.entity.Category2
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.Direction
import com.lorrenia.imsdk.entity.MentionEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.MissiveStatus
import com.lorrenia.imsdk.entity.ReadStatus
import com.lorrenia.imsdk.entity.UserEntity
import com.lorrenia.imsdk.entity.content.AcknowContentEntity
import com.lorrenia.imsdk.entity.content.AudioContentEntity
import com.lorrenia.imsdk.entity.content.CommandContentEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.ContentType
import com.lorrenia.imsdk.entity.content.ErrorContentEntity
import com.lorrenia.imsdk.entity.content.FarewellContentEntity
import com.lorrenia.imsdk.entity.content.ImageContentEntity
import com.lorrenia.imsdk.entity.content.TextContentEntity
import com.lorrenia.imsdk.entity.content.UnknownContentEntity
import java.util.concurrent.ConcurrentHashMap

/**
 * Turns missives and controls into what travels on the wire (JSON of MissiveModel, with the
 * content as the bytes of its registered class) and back.
 */
internal object ModelCodec {

    private val types = ConcurrentHashMap<String, Class<out ContentEntity>>()

    /**
     * Only the order of duplicates matters here: the last class registered for a type value wins.
     */
    init {
        registerType(AcknowContentEntity::class.java)
        registerType(ErrorContentEntity::class.java)
        registerType(FarewellContentEntity::class.java)
        registerType(CommandContentEntity::class.java)
        registerType(TextContentEntity::class.java)
        registerType(ImageContentEntity::class.java)
        registerType(AudioContentEntity::class.java)
    }

    /**
     * Throws IllegalArgumentException for a class without @ContentType, NoSuchMethodException for
     * one without a (ByteArray) constructor.
     */
    fun registerType(clazz: Class<out ContentEntity>) {
        val type = clazz.getAnnotation(ContentType::class.java)?.value
            ?: throw IllegalArgumentException("${clazz.name} has no @ContentType")
        // The result is discarded; the lookup only rejects, at registration, a class that
        // decodeContent could never build.
        clazz.getConstructor(ByteArray::class.java)
        types[type] = clazz
    }

    /**
     * A type that no class is registered for, or bytes its class cannot read, give an
     * UnknownContentEntity holding the bytes.
     */
    fun decodeContent(type: String, bytes: ByteArray?): ContentEntity {
        // Null content becomes an empty array, so every content class and UnknownContentEntity
        // always get a non-null argument.
        val data = bytes ?: ByteArray(0)
        val clazz = types[type] ?: return UnknownContentEntity(data)
        return try {
            // An exception thrown inside the class's own constructor reaches the catch below,
            // wrapped by reflection, and so also falls back to UnknownContentEntity.
            clazz.getConstructor(ByteArray::class.java).newInstance(data)
        } catch (e: Exception) {
            IMLog.warn("imsdk-ModelCodec", "decodeContent $type", e)
            UnknownContentEntity(data)
        }
    }

    fun encode(value: Any): String = SdkContext.gson.toJson(value)

    fun parse(json: String): MissiveModel = SdkContext.gson.fromJson(json, MissiveModel::class.java)

    /**
     * The sender contact takes its id from senderId, not from missive.user. A mention type is
     * clamped to 0..2 before indexing MentionType, so 5 maps to index 2 and -1 to index 0.
     */
    fun toModel(missive: MissiveEntity, senderId: Long, extra: String? = missive.extra): MissiveModel {
        return MissiveModel(
            missive.serverId,
            missive.clientId,
            ContactModel(senderId, missive.user?.name, missive.user?.avatar),
            missive.targetId,
            toSessionType(missive.category),
            missive.type,
            missive.content?.encode(),
            extra,
            missive.mention?.let { MentionModel(MentionType.values()[it.type.coerceIn(0, 2)], it.ids) },
            missive.clientStamp,
            missive.serverStamp
        )
    }

    /**
     * A missive sent to a user is filed under the other party: the sender when it comes in, the
     * addressee when it is our own. A group missive is filed under the group.
     */
    fun toMissive(model: MissiveModel, myselfId: Long): MissiveEntity {
        // A model without a sender counts as id 0, which reads as SEND only when myselfId is also
        // 0.
        val senderId = model.sender?.id ?: 0L
        val direction = if (senderId == myselfId) Direction.SEND else Direction.RECV
        val category = toCategory(model.category)
        // Example with myselfId 7: a single missive from 9 to 7 is RECV and filed under 9; one
        // from 7 to 9 is SEND and filed under targetId 9.
        val targetId = if (category == Category2.GROUP || direction == Direction.SEND) model.targetId else senderId
        // The addressee id is kept as well as the filing id. Everything arriving here came from
        // the server, so it is marked SUCCEED; received missives start unread (0) and our own
        // start read (1).
        return MissiveEntity(
            model.serverId,
            model.clientId,
            targetId,
            category,
            model.targetId,
            direction,
            model.sender?.let { UserEntity(it.id, it.title, it.avatar) },
            model.type,
            decodeContent(model.type, model.content),
            model.extra,
            model.mention?.let { MentionEntity(it.type.ordinal, it.ids ?: emptyList()) },
            model.clientStamp,
            model.serverStamp,
            MissiveStatus.SUCCEED,
            ReadStatus(if (direction == Direction.RECV) 0 else 1)
        )
    }

    /**
     * A control keeps no sender, category or mention, but its content is decoded like a missive's.
     */
    fun toControl(model: MissiveModel): ControlEntity {
        return ControlEntity(
            model.serverId,
            model.clientId,
            model.type,
            decodeContent(model.type, model.content),
            model.extra,
            model.clientStamp,
            model.serverStamp
        )
    }

    /**
     * OfflineStore also uses this for a session's type. A null SessionType becomes UNKNOWN, which
     * toSessionType turns back into null.
     */
    fun toCategory(type: SessionType?): Category2 = when (type) {
        SessionType.SINGLE -> Category2.SINGLE
        SessionType.GROUP -> Category2.GROUP
        null -> Category2.UNKNOWN
    }

    private fun toSessionType(category: Category2): SessionType? = when (category) {
        Category2.SINGLE -> SessionType.SINGLE
        Category2.GROUP -> SessionType.GROUP
        Category2.UNKNOWN -> null
    }
}
