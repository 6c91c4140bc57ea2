package com.lorrenia.livelib.bean

/**
 * A live room's admins.
 */
class LiveAdminListResponse
