package com.lorrenia.quasato.event

/**
 * 删除事件
 *
 */
class DeleteEvent
