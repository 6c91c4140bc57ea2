/*
 * Holds at most one party activity in a static field so that other code can read the current room
 * and session data without a reference to the activity. register replaces whatever activity was
 * held. unregister clears it only when the same instance is passed. Every getter checks the held
 * activity and reads through its settings; on any exception it logs and returns a default of 0,
 * false, null or -1. getCallStack does not use the activity and formats the current thread's stack
 * as text for logging.
 */
package com.lorrenia.ktvlib.helper;

import android.util.Log;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.ktvlib.KtvBaseActivity;
import com.lorrenia.quasato.ktv.bean.RoomBean;

import java.text.MessageFormat;

public class PartyStatusUtils
{
    /**
     * A strong static reference that stays until a later register replaces it or unregister is
     * called with this same instance.
     */
    private static KtvBaseActivity activity;

    public static void register(KtvBaseActivity a)
    {
        Log.v("PartyStatusUtils", "registerPartyActivity " + a);
        activity = a;
    }

    public static void unregister(KtvBaseActivity a)
    {
        Log.v("PartyStatusUtils", "unregisterPartyActivity " + a);

        // Identity check: if activity B registers after A, a late unregister from A leaves B in
        // place.
        if (activity == a) {
            activity = null;
        }
    }

    public static boolean isActive()
    {
        return (activity != null);
    }

    public static int getPartyState()
    {
        // Stays 0 when no activity is registered or the read throws. Despite the method name, the
        // value returned is the settings' user count.
        int state = 0;

        if (activity != null) {
            try {
                state = activity.getSettings().getUserCount();
            } catch (Exception e) {
                Logger2.debug("", "error: " + e);
            }
        }

        return state;
    }

    public static boolean isPartyFlagSet()
    {
        boolean hasFlag = false;

        if (activity != null) {
            try {
                hasFlag = activity.getSettings().getChorusFlag();
            } catch (Exception e) {
                Log.e("", "error: " + e);
            }
        }

        return hasFlag;
    }

    public static String getCoverImage()
    {
        String coverImage = null;

        if (activity != null) {
            try {
                // A null room makes the field access throw, which is caught, so callers get null.
                coverImage = activity.getSettings().getRoom().coverImage;
            } catch (Exception e) {
                Logger2.debug("", "error: " + e);
            }
        }

        return coverImage;
    }

    public static String getRoomName()
    {
        String roomName = null;

        if (activity != null) {
            try {
                roomName = activity.getSettings().getRoom().name;
            } catch (Exception e) {
                Logger2.debug("", "error: " + e);
            }
        }

        return roomName;
    }

    public static long getRoomId()
    {
        // -1 is returned when no activity is registered or the read fails, for example when
        // getRoom returns null and the field access throws.
        long roomId = -1;

        if (activity != null) {
            try {
                roomId = activity.getSettings().getRoom().id;
            } catch (Exception e) {
                Logger2.debug("", "error: " + e);
            }
        }

        return roomId;
    }

    public static RoomBean getRoomBean()
    {
        RoomBean roomBean = null;

        if (activity != null) {
            try {
                roomBean = activity.getSettings().getRoom();
            } catch (Exception e) {
                Logger2.debug("", "error: " + e);
            }
        }

        return roomBean;
    }

    public static String getCallStack()
    {
        // Returned unchanged only when reading the stack throws or yields null.
        String stackString = "No Call Stack";

        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            if (stackTraceElements != null) {
                StringBuffer sb = new StringBuffer();

                // Frames are listed innermost first, so the first entries are the stack-reading
                // calls themselves, followed by this method and then its callers.
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    // The separator goes before every entry except the first, so each line but the
                    // last ends with " <- ", as in "A.run() 10 <-" followed by "B.call() 20".
                    if (sb.length() > 0) {
                        sb.append(" <- ");
                        sb.append(System.getProperty("line.separator"));
                    }

                    sb.append(MessageFormat.format("{0}.{1}() {2}", stackTraceElement.getClassName(), stackTraceElement.getMethodName(),
                            stackTraceElement.getLineNumber()));
                }

                stackString = sb.toString();
            }
        } catch (Exception e) {

        }

        return stackString;
    }

}
