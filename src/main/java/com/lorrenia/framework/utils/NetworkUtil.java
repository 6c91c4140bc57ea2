/*
 * Classifies the active network as "wifi", "2G", "3G", "4G" or "unknown" using ConnectivityManager
 * and, for mobile links, TelephonyManager. The other public methods build on that label, giving a
 * supported check and a numeric code, while the availability check asks ConnectivityManager
 * directly.
 */
package com.lorrenia.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * @Description 获取网络相关信息的工具方法
 */
public class NetworkUtil {

    public static String getNetworkType(Context context) {
        return resolveNetworkType(context);
    }

    public static boolean isNetworkSupported(Context context) {
        try {
            String type = resolveNetworkType(context.getApplicationContext());
            // Only "3G", "4G" and "wifi" count as supported; "2G", "unknown" or any exception give
            // false.
            if ((type == "3G")
                    || (type == "4G")
                    || (type == "wifi")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String resolveNetworkType(Context context) {
        ConnectivityManager manager = null;
        String result;
        try {
            // A null context or a failed service lookup leads to "unknown".
            if (context != null) {
                manager =
                        (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            manager = null;
            e.printStackTrace();
        }
        if (manager == null) {
            return "unknown";
        }
        NetworkInfo info = null;
        try {
            info = manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return "unknown";
        }
        if (info == null) {
            result = "unknown";
        } else if (info.getType() == 1) {
            return "wifi";
        } else if (info.getType() == 9) {
            return "wifi";
        } else {
            int networkType =
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getNetworkType();
            // The listed subtypes and the raw codes 8, 9 and 10 are all classed as "3G".
            if ((networkType == TelephonyManager.NETWORK_TYPE_EHRPD)
                    || (networkType == TelephonyManager.NETWORK_TYPE_HSDPA)
                    || (networkType == TelephonyManager.NETWORK_TYPE_HSPA)
                    || (networkType == TelephonyManager.NETWORK_TYPE_HSPAP)
                    || (networkType == TelephonyManager.NETWORK_TYPE_HSUPA)
                    || (networkType == 8)
                    || (networkType == 9)
                    || (networkType == 10)
                    || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0)
                    || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
                    || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B)
                    || (networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA)
                    || (networkType == TelephonyManager.NETWORK_TYPE_UMTS)) {
                return "3G";
            }
            // Only code 13 gives "4G".
            if (networkType == 13) {
                return "4G";
            }
            if ((networkType == TelephonyManager.NETWORK_TYPE_GPRS)
                    || (networkType == TelephonyManager.NETWORK_TYPE_EDGE)
                    || (networkType == TelephonyManager.NETWORK_TYPE_CDMA)
                    || (networkType == TelephonyManager.NETWORK_TYPE_1xRTT)
                    || (networkType == TelephonyManager.NETWORK_TYPE_IDEN)) {
                return "2G";
            }
            Logger2.log(
                    "NetworkUtil",
                    "getNetworkType returns a unknown value:" + networkType);
            // Any code not matched above is logged and treated as "3G", so a mobile connection
            // never yields "unknown" here.
            result = "3G";
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        // A null context gives false, and a null manager or network info caught as
        // NullPointerException also leaves false.
        if (context != null) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    available = info.isAvailable();
                }
            } catch (NullPointerException e) {
            }
        }
        return available;
    }

    /**
     * Maps wifi to 1, 2G to 2, 3G to 3, 4G to 4 and anything else, including "unknown", to 0.
     */
    public static int getNetworkTypeCode(Context context) {
        String networkType = getNetworkType(context);
        if (networkType == "wifi") {
            return 1;
        }
        if (networkType == "2G") {
            return 2;
        }
        if (networkType == "3G") {
            return 3;
        }
        if (networkType == "4G") {
            return 4;
        }
        return 0;
    }
}
