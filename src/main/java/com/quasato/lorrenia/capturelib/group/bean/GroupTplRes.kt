package com.quasato.lorrenia.capturelib.group.bean

/**
 * The answer of /sm/video/tpl/config (the group templates' configuration); nothing reads it yet.
 */
class GroupTplRes
