package com.lorrenia.imsdk.entity.content

/**
 * The type name under which a content class travels; ModelCodec finds the class by it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ContentType(val value: String)
