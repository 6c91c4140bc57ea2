/*
 * Reports the current process name, read from /proc/<pid>/cmdline and cached in a static field.
 * Callers compare it with the package name or test it for a substring. A failed read stores null,
 * so the next call reads again.
 */
package com.lorrenia.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtils {
    private static String processName;

    /**
     * True in the process named exactly after the package, the default name of an app's main
     * process. False if the name could not be read.
     */
    public static boolean isCurrentProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), getProcessName());
    }

    public static boolean isCurrentProcessNameContains(String name) {
        String processName = getProcessName();
        return !TextUtils.isEmpty(processName) && processName.contains(name);
    }

    public static String getProcessName() {
        if (processName == null) {
            synchronized (ProcessUtils.class) {
                if (processName == null) {
                    processName = readProcessCmdline(android.os.Process.myPid());
                }
            }
        }
        return processName;
    }

    private static String readProcessCmdline(int pid) {
        BufferedReader cmdlineReader = null;
        String process = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            process = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(process)) {
                // trim() removes leading and trailing characters up to the space code, which
                // includes the NUL bytes that end cmdline entries.
                process = process.trim();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return process;
    }
}
