package com.lorrenia.quasato.utils;

import android.text.TextUtils;

/**
 * The kinds of media a recording can be, by the server's media_type: a solo ("audio", "video",
 * "video_native", the freestyles), a collab launch ("*_collab_invite") or join ("*_collab_join"),
 * and a hook ("hook", a short video).
 */
public class MediaTypeUtils {

    private MediaTypeUtils() {
    }

    public static boolean isVideo(String mediaType) {
        return "video".equals(mediaType) || "video_native".equals(mediaType) || "hook".equals(mediaType)
                || "video_collab_invite".equals(mediaType) || "video_collab_join".equals(mediaType)
                || "video_freestyle".equals(mediaType);
    }

    public static boolean isVideoType(String mediaType) {
        return isVideo(mediaType);
    }

    /** Starts a collab. */
    public static boolean isLaunchType(String mediaType) {
        return "audio_collab_invite".equals(mediaType) || "video_collab_invite".equals(mediaType);
    }

    /** Joins a collab. */
    public static boolean isJoinType(String mediaType) {
        return "audio_collab_join".equals(mediaType) || "video_collab_join".equals(mediaType);
    }

    public static boolean isCollabMediaType(String mediaType) {
        return isLaunchType(mediaType) || isJoinType(mediaType);
    }

    public static boolean isHookType(String mediaType) {
        return "hook".equals(mediaType);
    }

    public static boolean isSoloType(String mediaType) {
        return "audio".equals(mediaType) || "video".equals(mediaType) || "video_native".equals(mediaType)
                || "audio_freestyle".equals(mediaType) || "video_freestyle".equals(mediaType);
    }

    /** The media type that a recording published as this type has; "audio" when none is given. */
    public static String getMediaType(String publishType) {
        return TextUtils.isEmpty(publishType) ? "audio" : publishType;
    }
}
