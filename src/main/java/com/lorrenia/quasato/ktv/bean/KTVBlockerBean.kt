package com.lorrenia.quasato.ktv.bean

import com.lorrenia.quasato.user.model.UserModel

/**
 * A user whom a room blocks (a room's blocked list shows them and can let them in again).
 */
class KTVBlockerBean : UserModel()
