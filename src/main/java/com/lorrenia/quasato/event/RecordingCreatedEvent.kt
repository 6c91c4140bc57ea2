package com.lorrenia.quasato.event

/**
 * 作品在服务端创建成功事件
 */
class RecordingCreatedEvent
