/*
 * Exposes app and user features by forwarding each call to PreferenceStore.LogBridge.call with a
 * module name, "app" or "user", a path string and the arguments, then converting the Object it
 * returns. Boolean getters treat null as false, instanceof checks give null for any other type,
 * and casts inside try blocks fall back to a default when the cast fails. Void methods discard the
 * result.
 */
package com.lorrenia.framework.route;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lorrenia.framework.module.bridge.PreferenceStore;
import com.quavarex.router.RouteTable;

import java.util.Locale;
import java.util.Map;

public class AppRouter {
	/**
	 * Public and not final, so it can be reassigned; jumpToVoiceMain sends whatever path it holds
	 * at call time.
	 */
	public static String voiceMainPath = "/jumpToVoiceMain";

	/**
	 * A null result gives false, but a non-null result that is not a Boolean throws
	 * ClassCastException to the caller.
	 */
	public static boolean isApiLoggingEnabled() {
		Object result = PreferenceStore.LogBridge.call("app", "/config/enableApiLogging");
		return result != null && (boolean) result;
	}

	/**
	 * Returns the bridge result unconverted, possibly null.
	 */
	public static Object loadPhoneContacts() {
		return PreferenceStore.LogBridge.call("app", "/loadPhoneContacts");
	}

	/**
	 * Null whenever the bridge gives no Locale.
	 */
	public static Locale getDeviceLocale() {
		Object deviceLocale = PreferenceStore.LogBridge.call("app", "/getDeviceLocale");
		if (deviceLocale instanceof Locale) {
			return (Locale) deviceLocale;
		}
		return null;
	}

	/**
	 * url is passed through unchecked; anything but a Fragment, including null, yields null.
	 */
	public static Fragment getWebPageFragment(String url) {
		Object result = PreferenceStore.LogBridge.call("app", "/getWebPageFragment", url);
		if (result instanceof Fragment) {
			return (Fragment) result;
		}
		return null;
	}

	/**
	 * A null result casts to null without an exception, so this can return null; only a result of
	 * another type, such as an Integer, falls back to 0.
	 */
	public static Long getGold() {
		Object result = PreferenceStore.LogBridge.call("app", "/getGold");
		try {
			return (Long) result;
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Arguments are sent in order after the path, and the result follows the same null-is-false
	 * rule as isApiLoggingEnabled.
	 */
	public static boolean checkFull(Activity activity, boolean flag, boolean extraFlag, String extra) {
		Object result = PreferenceStore.LogBridge.call("app", "/checkFull", activity, flag, extraFlag, extra);
		return result != null && (boolean) result;
	}

	public static boolean checkFull(Activity activity, boolean flag, boolean extraFlag) {
		return checkFull(activity, flag, extraFlag, null);
	}

	/**
	 * Same fallback as getGold: a null result is returned as null, while a non-String result
	 * becomes an empty string.
	 */
	public static String getRecordDirPath(Activity activity, String subPath) {
		Object result = PreferenceStore.LogBridge.call("app", "/getRecordDirPath", activity, subPath);
		try {
			return (String) result;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Asked of the user module rather than app.
	 */
	public static String getUserId() {
		Object result = PreferenceStore.LogBridge.call("user", "/getUserId");
		try {
			return (String) result;
		} catch (Exception e) {
			return "";
		}
	}

	public static void setGold(long gold) {
		PreferenceStore.LogBridge.call("app", "/setGold", gold);
	}

	public static void userLevelUpdate(int level) {
		PreferenceStore.LogBridge.call("app", "/userLevelUpdate", level);
	}

	public static void singOnceTask() {
		PreferenceStore.LogBridge.call("app", "/singOnceTask");
	}

	public static void jumpToTermsOfService(Context context) {
		PreferenceStore.LogBridge.call("app", "/web/termsofservice", context);
	}

	public static void jumpToPrivacyPolicy(Context context) {
		PreferenceStore.LogBridge.call("app", "/web/privacypolicy", context);
	}

	public static void jumpToMain(Context context) {
		PreferenceStore.LogBridge.call("app", "/jumpToMain", context);
	}

	public static void jumpToVoiceMain(Context context, boolean flag) {
		PreferenceStore.LogBridge.call("app", voiceMainPath, context, flag);
	}

	public static void jumpToNewMain(Context context) {
		PreferenceStore.LogBridge.call("app", "/jumpToNewMain", context);
	}

	public static void jumpToFacebookFriends(Context context) {
		PreferenceStore.LogBridge.call("app", "/jumpToFaceBookFriendActivity", context);
	}

	public static void jumpToContactsFriends(Context context) {
		PreferenceStore.LogBridge.call("app", "/jumpToContactsFriendPage", context);
	}

	public static void setLanguageResetApp(Context context, Locale locale) {
		PreferenceStore.LogBridge.call("app", "/setLanguageResetApp", context, locale);
	}

	public static void setAppLanguage(Context context, Locale locale) {
		PreferenceStore.LogBridge.call("app", "/setAppLanguage", context, locale);
	}

	public static void launchWeb(Context context, String url) {
		PreferenceStore.LogBridge.call("app", "/launchWeb", context, url);
	}

	public static void launchWebPage(Context context, String url) {
		PreferenceStore.LogBridge.call("app", "/web/webpage", context, url);
	}

	public static void launchWebActivity(Context context, String url) {
		PreferenceStore.LogBridge.call("app", "/web/webactivity", context, url);
	}

	public static void launchImageViewer(Context context, Uri uri) {
		PreferenceStore.LogBridge.call("app", "/launchImageViewer", context, uri);
	}

	public static void launchRecordSelector(Activity activity, int requestCode, int type) {
		PreferenceStore.LogBridge.call("app", "/launchRecordSelector", activity, requestCode, type);
	}

	public static void jumpToVip(Context context) {
		PreferenceStore.LogBridge.call("app", "/jumpToVip", context);
	}

	public static void jumpToDiamonds(Context context, int source) {
		PreferenceStore.LogBridge.call("app", "/jumpToDiamondsActivity", context, source);
	}

	public static boolean isAppInForeground() {
		Object result = PreferenceStore.LogBridge.call("app", "/app/isAppInForeground");
		return result != null && (boolean) result;
	}

	public static void preloadProfileVisitAnim() {
		PreferenceStore.LogBridge.call("app", "/preloadProfileVisitAnim");
	}

	public static boolean isPlayerFloatingWindowOpen() {
		Object result = PreferenceStore.LogBridge.call("app", "/app/isPlayerFloatingWindowOpen");
		return result != null && (boolean) result;
	}

	/**
	 * Returns null when the bridge returns anything other than a SpannableStringBuilder, including
	 * null.
	 */
	public static SpannableStringBuilder replaceHashTagWithSpan(String text, Context context, int color, int highlightColor) {
		Object result = PreferenceStore.LogBridge.call("app", "/replaceHashAtTagToSpanText", text, context, color, highlightColor);
		if (result instanceof SpannableStringBuilder) {
			return (SpannableStringBuilder) result;
		}
		return null;
	}

	/**
	 * A null throwable is dropped without calling the bridge.
	 */
	public static void postCaughtException(Throwable throwable) {
		if (throwable != null) {
			PreferenceStore.LogBridge.call("app", "/postCatchedException", throwable);
		}
	}

	/**
	 * Traced: reportError("timeout", null) becomes reportError("timeout", "", null) and then
	 * reportError("timeout", "", "").
	 */
	public static void reportError(String errorType, Map map) {
		reportError(errorType, "", map);
	}

	/**
	 * A null map is sent as an empty string; otherwise the map's toString is sent as extra.
	 */
	public static void reportError(String errorType, String message, Map map) {
		reportError(errorType, message, map != null ? map.toString() : "");
	}

	/**
	 * Every reportError overload ends here, and a null or empty errorType stops the report.
	 */
	public static void reportError(String errorType, String message, String extra) {
		if (TextUtils.isEmpty(errorType)) {
			return;
		}
		PreferenceStore.LogBridge.call("app", "/errorReport", errorType, message, extra);
	}

	public static void jumpToAge(Context context, boolean flag, int source) {
		PreferenceStore.LogBridge.call("app", "/jumpToAge", context, flag, source);
	}

	public static void jumpToDevelopActivity(Context context) {
		PreferenceStore.LogBridge.call("app", "/jumpToDevelopActivity", context);
	}

	/**
	 * Both overloads send a fixed 0 after targetId; the other one appends flag after it, so the
	 * bridge sees four or five arguments after the path.
	 */
	public static void jumpToReport(Context context, int reportType, String targetId) {
		PreferenceStore.LogBridge.call("app", "/jumpToReport", context, reportType, targetId, 0);
	}

	public static void jumpToReport(Context context, int reportType, String targetId, boolean flag) {
		PreferenceStore.LogBridge.call("app", "/jumpToReport", context, reportType, targetId, 0, flag);
	}

	public static String getContentLanguageCode() {
		Object result = PreferenceStore.LogBridge.call("user", "/getContentLanguageCode");
		try {
			return (String) result;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getContentLanguage() {
		Object result = PreferenceStore.LogBridge.call("user", "/getContentLanguage");
		try {
			return (String) result;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Exceptions thrown by the bridge are printed and not passed on.
	 */
	public static void registerRoute(RouteTable router, boolean flag) {
		try {
			PreferenceStore.LogBridge.call("app", "/registerRoute", router, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure yields false: a null result unboxes with a NullPointerException and a
	 * non-Boolean result throws ClassCastException, both caught, as is an exception from the
	 * bridge call itself.
	 */
	public static Boolean openRoute(Context context, String url, Integer requestCode, Map<String, String> urlParameters) {
		try {
			Object result = PreferenceStore.LogBridge.call("app", "/openRoute", context, url, requestCode, urlParameters);
			return true == (boolean) result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Null or empty maps are not sent.
	 */
	public static void gatewayErrorReport(int code, Map<String, Object> map) {
		if (map != null && !map.isEmpty()) {
			PreferenceStore.LogBridge.call("app", "/gatewayErrorReport", code, map);
		}
	}

	/**
	 * Sent to the app module, unlike getUserId; same fallback as the other string getters.
	 */
	public static String getGaid() {
		Object result = PreferenceStore.LogBridge.call("app", "/getGAID");
		try {
			return (String) result;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppsFlyerUid() {
		Object result = PreferenceStore.LogBridge.call("app", "/getAppsFlyerUID");
		try {
			return (String) result;
		} catch (Exception e) {
			return "";
		}
	}

	public static void checkNuxLanguage(Context context, String language) {
		PreferenceStore.LogBridge.call("app", "/checkNuxLanguage", context, language);
	}

	public static void forceFinishLive() {
		PreferenceStore.LogBridge.call("app", "/forceFinishLive");
	}
}
