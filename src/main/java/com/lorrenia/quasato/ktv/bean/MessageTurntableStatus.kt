/*
 * Wraps a TurntableStatus as a MessageBaseBean so it can be passed along with the other messages.
 */
package com.lorrenia.quasato.ktv.bean

import com.lorrenia.quasato.online.bean.MessageBaseBean
import com.lorrenia.quasato.online.smgateway.bean.turntable.TurntableStatus

class MessageTurntableStatus(val turntableStatus: TurntableStatus) : MessageBaseBean()
