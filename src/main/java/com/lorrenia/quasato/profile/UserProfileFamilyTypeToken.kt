/*
 * Gson TypeToken subclass that captures UserProfileFamilyBean as a reflective type.
 */
package com.lorrenia.quasato.profile

import com.google.gson.reflect.TypeToken
import com.lorrenia.quasato.profile.bean.UserProfileFamilyBean

class UserProfileFamilyTypeToken : TypeToken<UserProfileFamilyBean>() {
}
