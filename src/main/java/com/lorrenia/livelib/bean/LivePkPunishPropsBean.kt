package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.props.model.Props

/**
 * A PK's punishment panel: the stickers that a host may choose, the stickers that the hosts chose,
 * how the stickers work and the other ways to punish.
 */
class LivePkPunishPropsBean(
    @SerializedName("props") @JvmField var props: List<Props>? = null,
    @SerializedName("anchor_sticker") @JvmField var anchorSticker: List<LivePkAnchorSticker>? = null,
    @SerializedName("sticker_instructions") @JvmField var stickerInstructions: String? = null,
    @SerializedName("other_punish_way") @JvmField var otherPunishWay: String? = null
)
