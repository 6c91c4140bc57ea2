/*
 * Reads the connection state from the ConnectivityManager's active NetworkInfo and the operator
 * facts from TelephonyManager, looking both up on each call. A null context or a missing service
 * gives the disconnected or empty answer instead of an exception. isNetworkAvailable alone goes to
 * NetworkUtil and does not use activeInfo.
 */
package com.lorrenia.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The connection a context sees: whether there is one, its kind ("Wifi", "2G", "3G", "4G",
 * "NoConnection") and the mobile operator.
 */
public class NetworkUtils {

    /**
     * Used by the connection checks. It returns null for a null context, a missing service or no
     * active network, and each caller treats all three as no connection.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "Wifi", "2G", "3G", "4G", or "NoConnection" without a connected network. A mobile network
     * of a kind not listed counts as "3G".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "NoConnection";
        }
        // Ethernet is also reported as "Wifi", so a caller that checks for "Wifi" also gets wired
        // connections.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "Wifi";
        }
        // Any other connected type reaches this switch, and its subtype is read as a mobile one.
        // An unlisted subtype such as UMTS falls to default and gives "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "4G";
            default:
                return "3G";
        }
    }

    /**
     * The mobile operator's name, or "" without a SIM.
     */
    public static String getProvider(Context context) {
        // The name comes from the registered network, while getMccMnc reads the SIM, so the two
        // can name different operators when roaming.
        TelephonyManager tm = telephony(context);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The SIM operator's MCC and MNC, e.g. "40410", or "" without a SIM.
     */
    public static String getMccMnc(Context context) {
        TelephonyManager tm = telephony(context);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /**
     * Returns null for a null context, and both operator getters then fall back to "".
     */
    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
