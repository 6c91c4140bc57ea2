/*
 * Converts between epoch milliseconds, Date objects and text, and answers day-boundary and expiry
 * questions about timestamps. Parsing and formatting of Date values go through one cached
 * SimpleDateFormat per thread, and its pattern is reapplied on every call. The Long-based
 * formatters build a fresh formatter each time with a fixed time zone. Day comparisons shift a
 * timestamp by the default zone's offset before dividing it into whole days. formatRelativeTime
 * builds its wording from string resources and falls back to the local date patterns for older or
 * future posts.
 */
package com.lorrenia.framework.utils.date;

import com.tencent.bugly.crashreport.BuglyLog;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.framework.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {
    /**
     * Holds one formatter per thread, since SimpleDateFormat keeps mutable state and one instance
     * shared across threads would mix up concurrent parses.
     */
    private static final ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal();
    private static final Object formatLock = new Object();

    /**
     * Returns this thread's formatter and creates it on first use. The same instance serves every
     * pattern, so applyPattern runs on each call and a previous caller's pattern is replaced.
     * Non-lenient parsing rejects out-of-range fields, such as a 13th month, instead of rolling
     * them over.
     */
    private static SimpleDateFormat getFormat(String format) throws RuntimeException {
        SimpleDateFormat df = formatCache.get();
        if (df == null) {
            synchronized (formatLock) {
                if (df == null) {
                    df = new SimpleDateFormat(format);
                    df.setLenient(false);
                    formatCache.set(df);
                }
            }
        }
        df.applyPattern(format);
        return df;
    }

    public static String formatUtc(Long t, DateFormatType format) {
        return formatUtc(t, format.getValue());
    }

    /**
     * Returns null when either argument is null. The zone is set explicitly so the text shows the
     * instant at zero offset whatever the device zone is.
     */
    public static String formatUtc(Long t, String format) {
        if (t == null || format == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC+0"));
        return df.format(new Date(t.longValue()));
    }

    /**
     * Works like formatUtc but renders in the device's current default zone. formatRelativeTime
     * uses this for every absolute date it shows.
     */
    public static String formatLocal(Long t, String format) {
        if (t == null || format == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());
        return df.format(new Date(t.longValue()));
    }

    /**
     * A null value gives null. Any exception from parsing or from applying the pattern also
     * becomes null, so callers cannot tell malformed text from a bad pattern.
     */
    public static Date parseDate(String value, String format) {
        if (value != null) {
            try {
                return getFormat(format).parse(value);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static Date parseDate(String value, DateFormatType format) {
        if (format != null) {
            return parseDate(value, format.getValue());
        }
        return null;
    }

    /**
     * Shares the per-thread formatter, so the text uses the default locale and zone. Errors give
     * null instead of propagating.
     */
    public static String formatDate(Date date, String format) {
        if (date != null) {
            try {
                return getFormat(format).format(date);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static String formatDate(Date date, DateFormatType format) {
        if (format != null) {
            return formatDate(date, format.getValue());
        }
        return null;
    }

    public static String formatDate(Date date) {
        return formatDate(date, DateFormatType.YYYY_MM_DD);
    }

    /**
     * Uses the absolute gap, so a time more than duration in the future also counts as expired,
     * while a gap exactly equal to duration does not. Example: time = now - 5000 and duration 3000
     * give 5000 > 3000, so true.
     */
    public static boolean isExpired(long time, long duration) {
        return Math.abs(System.currentTimeMillis() - time) > duration;
    }

    public static boolean isSameDay(long time1, long time2) {
        long td = time1 - time2;
        // Two instants a full day or more apart can never share a calendar day, so this cheap
        // check rules them out before any day indices are computed.
        if (td < 86400000 && td > -86400000) {
            return getDayIndex(time1) == getDayIndex(time2);
        }
        return false;
    }

    public static boolean isToday(long time) {
        return isSameDay(System.currentTimeMillis(), time);
    }

    /**
     * Adds the zone's offset at that instant, daylight saving included, so that dividing by the
     * milliseconds in a day counts local days since the epoch. Two times get the same index when
     * they fall on the same local date.
     */
    private static long getDayIndex(long time) {
        return (TimeZone.getDefault().getOffset(time) + time) / 86400000;
    }

    public static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Rounds to the nearest whole second, then gives mm:ss below an hour and hh:mm:ss from an hour
     * up. Example: 125400 ms rounds to 125 s, which is sec 5 and min 2, giving 02:05. 3725000 ms
     * gives 3725 s and min 62, hence 01:02:05. Anything under 500 ms rounds to zero and returns
     * 00:00.
     */
    public static String formatDuration(long durationMs) {
        if (0 >= durationMs) {
            return "00:00";
        }
        long durationSeconds = Math.round((((float) durationMs) * 1.0f) / 1000.0f);
        if (0 == durationSeconds) {
            return "00:00";
        }
        long sec = durationSeconds % 60;
        long min = durationSeconds / 60;
        StringBuilder stringBuilder;
        if (sec < 10) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("0");
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("");
        }
        stringBuilder.append(sec);
        String strSecond = stringBuilder.toString();
        if (60 > min) {
            long minute = min;
            if (minute < 10) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("0");
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
            }
            stringBuilder.append(minute);
            return stringBuilder.toString() + ":" + strSecond;
        }
        long minute = min % 60;
        long hour = min / 60;
        String strMinutes = minute < 10 ? "0" + minute : minute + "";
        String strHours = hour < 10 ? "0" + hour : hour + "";
        return strHours + ":" + strMinutes + ":" + strSecond;
    }

    /**
     * Takes seconds, not milliseconds. A post less than 30 seconds in the future is treated as
     * just posted, which absorbs small clock differences. A post further ahead shows the full
     * date.
     */
    public static String formatRelativeTime(long timestampSec) {
        try {
            StringBuilder sb = new StringBuilder();
            long currentTimeInSec = System.currentTimeMillis() / 1000;
            long periodInSec = currentTimeInSec - timestampSec;
            if (periodInSec < 0 && periodInSec > -30) {
                periodInSec = 0;
            }
            Date curTime = new Date(System.currentTimeMillis());
            Date postTime = new Date(timestampSec * 1000);
            // Local midnight today is found by subtracting the current local hour, minute and
            // second from now. Yesterday starts one day earlier.
            long todaySeconds = (long) ((curTime.getHours() * 60 * 60) + (curTime.getMinutes() * 60));
            long secondsOfDay = (long) (todaySeconds + curTime.getSeconds());
            long todayStartTimeInMillis = (1000 * currentTimeInSec) - (1000 * secondsOfDay);
            long yesterdayStartTimeInMillis = todayStartTimeInMillis - 86400000;
            if (periodInSec >= 0) {
                if (postTime.getTime() >= todayStartTimeInMillis) {
                    String text;
                    if (periodInSec < 3600) {
                        int minutes = (int) (periodInSec / 60);
                        // Posts under a minute old still read as one minute ago. Example: 45 s
                        // gives 0 minutes, raised to 1, which picks one_minute_ago. 150 s gives 2
                        // and picks several_minute_ago.
                        int minute = minutes == 0 ? 1 : minutes;
                        if (minute > 1) {
                            text = ResourceUtils.getString(R.string.several_minute_ago, Integer.valueOf(minute));
                        } else {
                            text = ResourceUtils.getString(R.string.one_minute_ago, Integer.valueOf(minute));
                        }
                        sb.append(text);
                    } else {
                        int hours = (int) (periodInSec / 3600);
                        int hour = hours == 0 ? 1 : hours;
                        sb.append(ResourceUtils.getString(R.string.several_hour_ago, Integer.valueOf(hour)));
                    }
                } else if (postTime.getTime() >= yesterdayStartTimeInMillis) {
                    // The post falls on or after yesterday's local midnight, so the resource
                    // receives the local hour and minute.
                    sb.append(ResourceUtils.getString(R.string.time_yesterday, formatLocal(Long.valueOf(postTime.getTime()), DateFormatType.HH_MM.getValue())));
                } else if (postTime.getYear() == curTime.getYear()) {
                    // Older posts from the current year show month and day. Posts from earlier
                    // years also show the year.
                    sb.append(formatLocal(Long.valueOf(postTime.getTime()), DateFormatType.MM_DD.getValue()));
                } else {
                    sb.append(formatLocal(Long.valueOf(postTime.getTime()), DateFormatType.YYYY_MM_DD.getValue()));
                }
            } else {
                sb.append(formatLocal(Long.valueOf(postTime.getTime()), DateFormatType.YYYY_MM_DD.getValue()));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing resource, is logged and yields an empty string
            // instead of throwing.
            BuglyLog.e("", e.getMessage());
            return "";
        }
    }
}
