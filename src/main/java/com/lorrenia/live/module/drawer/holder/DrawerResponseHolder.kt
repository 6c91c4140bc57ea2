/*
 * Wraps a drawer group response in a single read-only property.
 */
package com.lorrenia.live.module.drawer.holder

import com.lorrenia.live.model.response.DrawerGroupResponse

class DrawerResponseHolder(val response: DrawerGroupResponse)
