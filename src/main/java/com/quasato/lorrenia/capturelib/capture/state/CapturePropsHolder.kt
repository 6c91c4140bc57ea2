/*
 * Wraps a replaceable props record so it can be posted as a sticky bus event.
 */
package com.quasato.lorrenia.capturelib.capture.state

import com.lorrenia.quasato.general.db.props.PropsDBModel

class CapturePropsHolder(var prop: PropsDBModel)
