package com.lorrenia.quasato.user.model

/** Posted when the login dialog is left without logging in. */
class LoginCancelEvent
