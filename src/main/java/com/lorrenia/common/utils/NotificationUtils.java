/*
 * Supplies notification helpers: a sound URI chosen by channel type, and a guess at whether the
 * system's notification text is dark. The readability check inflates the default content layout of
 * a notification that is built but never posted, and reads its title color. If there is no title
 * color, it falls back to a breadth-first search over the layout's text views, then measures the
 * RGB distance of the result from black. The exempt model list is filled once in the static block
 * and only read afterwards.
 */
package com.lorrenia.common.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.lorrenia.common.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NotificationUtils {


    /**
     * there are some models we should exempt
     */
    private static final List<String> exemptModels = new ArrayList<>();

    static {
        exemptModels.add("Nexus 5");
        exemptModels.add("Nexus 5X");
    }

    /**
     * 获取消息通知铃声
     */
    public static Uri getNotificationUri(String pkgName, int channelType) {
        // Start from the system default notification sound; any channelType other than 1 or 2
        // keeps it.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (channelType == 1) {
            uri = Uri.parse("android.resource://" + pkgName + "/" + R.raw.noti_system);
        } else if (channelType == 2) {
            uri = Uri.parse("android.resource://" + pkgName + "/" + R.raw.noti_message);
        }
        return uri;
    }

    /**
     * Returns true for exempt models, or when the default notification text color
     * is not close to black.
     */
    public static boolean isNotificationTextUnreadable(Context context) {
        // If color detection fails, getNotificationTextColor returns 0, which isColorSimilar
        // treats as opaque black, so non-exempt models then get false.
        return exemptModels.contains(Build.MODEL) || !isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }

    public static int getNotificationTextColor(Context context) {
        ViewGroup layout = null;
        try {
            // The channel id only satisfies the builder; the notification exists just to obtain
            // its content layout id.
            Notification notification = new NotificationCompat.Builder(context, "1").build();
            final int id = notification.contentView.getLayoutId();
            layout = (ViewGroup) LayoutInflater.from(context).inflate(id, null, false);
            final View view = layout.findViewById(android.R.id.title);
            if (view instanceof TextView) {
                return ((TextView) view).getCurrentTextColor();
            }
        } catch (Exception e) {
            // ignore case that layout inflate fail !
        }
        // Reached when the title is missing or not a TextView, or when something above threw, in
        // which case layout may still be null and the result is 0.
        return findFirstTextColor(layout);
    }

    private static boolean isColorSimilar(int colorA, int colorB) {
        // Alpha is forced to opaque so only red, green and blue affect the distance.
        colorA = colorA | 0xff000000;
        colorB = colorB | 0xff000000;
        final int diffRed = Color.red(colorA) - Color.red(colorB);
        final int diffGreen = Color.green(colorA) - Color.green(colorB);
        final int diffBlue = Color.blue(colorA) - Color.blue(colorB);
        // Euclidean distance under 180 counts as similar: 0x404040 vs black gives sqrt(3*64²) ≈
        // 111, similar; 0x808080 gives sqrt(3*128²) ≈ 222, not similar.
        return Math.sqrt(diffRed * diffRed + diffGreen * diffGreen + diffBlue * diffBlue) < 180;
    }

    /**
     * Each TextView that is not pure white overwrites color, so the result is the last such view
     * in breadth-first order, or 0 if there is none.
     */
    private static int findFirstTextColor(ViewGroup layout) {
        if (layout == null) {
            return 0;
        }
        int color = 0;
        try {
            final LinkedList<ViewGroup> list = new LinkedList<ViewGroup>();
            list.add(layout);
            while (list.size() > 0) {
                final ViewGroup vg = list.getFirst();
                for (int i = 0; i < vg.getChildCount(); i++) {
                    if (vg.getChildAt(i) instanceof ViewGroup) { // mark all layout inside
                        list.add((ViewGroup) vg.getChildAt(i));
                    } else if (vg.getChildAt(i) instanceof TextView
                            && (((TextView) vg.getChildAt(i)).getCurrentTextColor() != Color.WHITE)) {
                        color = ((TextView) vg.getChildAt(i)).getCurrentTextColor();
                    }
                }
                // Removing the processed head keeps the walk breadth-first and ends it once no
                // groups remain.
                list.remove(vg);
            }
        } catch (Exception e) {
            // ignore case that layout inflate fail !
        }
        return color;
    }

}
