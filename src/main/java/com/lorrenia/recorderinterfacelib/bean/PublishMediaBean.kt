package com.lorrenia.recorderinterfacelib.bean

import java.io.Serializable

/**
 * Media handed to the publish page: the files to post and, when one was chosen, the cover picture.
 */
class PublishMediaBean(val mediaPaths: List<String>?, val coverPath: String?) : Serializable
