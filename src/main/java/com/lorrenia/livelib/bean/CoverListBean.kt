package com.lorrenia.livelib.bean

/**
 * The covers that a host has uploaded.
 */
class CoverListBean
