package com.lorrenia.quasato.vocalchallengeinterface.bean

/**
 * What a vocal challenge invite shares; the start reads none of its fields.
 */
class VocalChallengeInviteData
