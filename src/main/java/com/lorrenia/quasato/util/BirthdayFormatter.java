package com.lorrenia.quasato.util;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;

/**
 * The star sign of a birthday, shown after the date. The birthday is "M.D", "YYYY-MM-DD" or the
 * like: the last two numbers are the month and the day.
 */
public class BirthdayFormatter {

    /** The first day of each sign's span, from Capricorn in January on. */
    private static final int[] FIRST_DAYS = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    /** Capricorn, Aquarius ... Sagittarius, Capricorn: the sign of each month's end. */
    private static final int[] SIGNS = {
            R.string.bean_star_sign_capricorn, R.string.bean_star_sign_aquarius,
            R.string.bean_star_sign_pisces, R.string.bean_star_sign_aries,
            R.string.bean_star_sign_taurus, R.string.bean_star_sign_gemini,
            R.string.bean_star_sign_cancer, R.string.bean_star_sign_leo,
            R.string.bean_star_sign_virgo, R.string.bean_star_sign_libra,
            R.string.bean_star_sign_scorpio, R.string.bean_star_sign_sagittarius,
            R.string.bean_star_sign_capricorn
    };

    private BirthdayFormatter() {
    }

    /** The sign's name, or "" when the birthday can't be read. */
    public static String format(String birthday) {
        if (birthday == null) {
            return "";
        }
        String[] parts = birthday.trim().split("[^0-9]+");
        int count = 0;
        int month = 0;
        int day = 0;
        for (String part : parts) {
            if (!part.isEmpty()) {
                count++;
            }
        }
        if (count < 2) {
            return "";
        }
        int seen = 0;
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            seen++;
            try {
                if (seen == count - 1) {
                    month = Integer.parseInt(part);
                } else if (seen == count) {
                    day = Integer.parseInt(part);
                }
            } catch (NumberFormatException e) {
                return "";
            }
        }
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return "";
        }
        int sign = day < FIRST_DAYS[month - 1] ? month - 1 : month;
        return ResourceUtils.getString(SIGNS[sign]);
    }
}
