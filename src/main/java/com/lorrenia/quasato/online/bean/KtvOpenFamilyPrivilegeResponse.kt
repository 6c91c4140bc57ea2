package com.lorrenia.quasato.online.bean

/**
 * The answer to opening a family room's privilege; the wrapper's error code tells the outcome.
 */
class KtvOpenFamilyPrivilegeResponse
