/*
 * Provides an HMAC-SHA1 helper that returns Base64 text, and the current Unix time in whole
 * seconds as a string.
 */
package com.lorrenia.framework.utils

import com.google.android.gms.common.util.Base64Utils
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HmacUtils {
    @JvmStatic
    fun hmacSha1(key: String, data: String): String {
        try {
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            // Key and data are encoded with the platform default charset. trim strips any
            // whitespace around the Base64 output.
            return Base64Utils.encode(mac.doFinal(data.toByteArray())).trim()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun currentTimeSeconds() = (System.currentTimeMillis() / 1000).toString()
}
