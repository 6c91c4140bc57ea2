/*
 * Exposes CPU load, memory figures and the hardware name through one lazily created sampler. Every
 * static getter calls touch, which starts a background thread if none is running. That thread
 * refreshes the readings every 10 seconds and ends once 30 seconds pass without a getter call; the
 * next call restarts it. Getters return whatever the last pass stored, so early calls see 0. The
 * hardware name is read once from /proc/cpuinfo when the sampler is built.
 */
package com.lorrenia.common.utils.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorrenia.framework.App;

import java.io.BufferedReader;
import java.io.FileReader;

public class SystemLoadMonitor {
    private static SystemLoadSampler sampler;
    private static Object lock = new Object();

    public static float getCpuUsage() {
        return getSampler().cpuUsage;
    }

    public static String getHardware() {
        return getSampler().getHardware();
    }

    public static float getMemoryUsage() {
        return getSampler().memUsage;
    }

    private static SystemLoadSampler getSampler() {
        // Checked again inside the lock so concurrent first calls create one sampler.
        if (sampler == null) {
            synchronized (lock) {
                if (sampler == null) {
                    sampler = new SystemLoadSampler();
                }
            }
        }

        sampler.touch();
        return sampler;
    }

    private static class SystemLoadSampler {
        long totalMem = 0;
        long availMem = 0;
        long prevIdle = 0, prevTotal = 0;
        float cpuUsage = 0, memUsage = 0;
        String cpuModel = null;
        String hardware = null;
        long lastErrorTime = 0;
        /**
         * Set by startSampling and cleared by the sampling thread when it exits, which lets touch
         * start a new thread.
         */
        volatile boolean sampling = false;
        long lastAccess = System.currentTimeMillis();

        public SystemLoadSampler() {
            readCpuInfo();
        }

        public synchronized void touch() {
            // touch is synchronized, so concurrent calls start only one thread while the flag is
            // clear.
            if (!sampling) {
                startSampling();
            }

            lastAccess = System.currentTimeMillis();
        }

        private void startSampling() {
            sampling = true;

            new Thread(() -> sampleLoop()).start();
        }

        private void sampleLoop() {
            while (true) {
                // lastErrorTime starts at 0, so the first pass always samples; after a read error,
                // both reads are skipped for 60 seconds.
                if (System.currentTimeMillis() - lastErrorTime > 60000) {
                    // skip sampling for a minute after a read error
                    readMemInfo();
                    readCpuStat();
                }

                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }

                // Checked after each sleep, so the thread ends 30 to 40 seconds after the last
                // access.
                if (System.currentTimeMillis() - lastAccess > 30000) {
                    // not accessed recently, stop sampling
                    sampling = false;
                    break;
                }
            }
        }

        private void readMemInfo() {
            totalMem = 0;
            availMem = 0;
            memUsage = 0;

            try {
                // ActivityManager reports bytes. /proc/meminfo, used only if this throws, reports
                // kB; the ratio is the same either way.
                ActivityManager am = (ActivityManager) App.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                totalMem = memInfo.totalMem;
                availMem = memInfo.availMem;
                // This is the available share: 2 GB free of 8 GB gives 0.25.
                memUsage = totalMem > 0 ? availMem * 1.0F / totalMem : 0;
                return;
            } catch (Exception e) {
            }

            try {
                BufferedReader localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
                String tmp = localBufferedReader.readLine();

                while (tmp != null) {
                    if (tmp.startsWith("MemTotal:")) {
                        // A line like "MemTotal:   2048 kB" splits into the label, the number and
                        // the unit.
                        String[] arr = tmp.split("[ ]+", 3);
                        totalMem = Integer.parseInt(arr[1]);
                    } else if (tmp.startsWith("MemAvailable:")) {
                        String[] arr = tmp.split("[ ]+", 3);
                        availMem = Integer.parseInt(arr[1]);
                    }

                    // Stops reading once both values are positive.
                    if (availMem > 0 && totalMem > 0) {
                        break;
                    }

                    tmp = localBufferedReader.readLine();
                }

                localBufferedReader.close();
                memUsage = totalMem > 0 ? availMem * 1.0F / totalMem : 0;
            } catch (Exception e) {
                // A failed fallback read pauses sampling for a minute and leaves memUsage at 0.
                lastErrorTime = System.currentTimeMillis();
            }

        }

        protected void readCpuStat() {
            cpuUsage = 0;
            // On SDK 26 and later, cpuUsage stays 0 and /proc/stat is not read.
            if (Build.VERSION.SDK_INT >= 26) {
                return;
            }

            try {
                BufferedReader localBufferedReader = new BufferedReader(new FileReader("/proc/stat"));
                String s = localBufferedReader.readLine();
                localBufferedReader.close();
                // The first line is the aggregate cpu line. Fields 1 to 7 are the user, nice,
                // system, idle, iowait, irq and softirq counters, with field 4 being idle. The
                // split limit of 9 leaves any further columns in the last element.
                String[] cpuInfos = s.split("[ ]+", 9);
                if (cpuInfos != null && cpuInfos.length >= 9) {
                    long cpu_idle = Long.parseLong(cpuInfos[4]);
                    long total = Long.parseLong(cpuInfos[1]) + Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4]) +
                            Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7]);
                    // From here, cpu_idle holds busy time, which is total minus idle.
                    cpu_idle = total - cpu_idle;
                    long totalDiff = total - prevTotal;
                    long idleDiff = cpu_idle - prevIdle;
                    if (totalDiff > 0) {
                        // This is the busy share between samples: totals 1000 → 1500 and busy 300
                        // → 450 give 150 / 500 = 0.3. The first pass compares against 0 and so
                        // averages since boot.
                        cpuUsage = (idleDiff * 1.0F) / totalDiff;
                    } else {
                        cpuUsage = 0;
                    }

                    prevTotal = total;
                    prevIdle = cpu_idle;
                }
            } catch (Exception e) {
                lastErrorTime = System.currentTimeMillis();
            }
        }

        public String getHardware() {
            if (hardware != null) {
                return hardware;
            }

            // Reached only when hardware is null, so this returns "unknown"; an empty value from
            // cpuinfo is returned as is.
            if (TextUtils.isEmpty(hardware)) {
                return "unknown";
            }

            return hardware;
        }

        private void readCpuInfo() {
            BufferedReader localBufferedReader = null;

            try {
                localBufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String tmp = null;
                int lineNo = 0;
                do {
                    tmp = localBufferedReader.readLine();
                    if (tmp == null) {
                        break;
                    }

                    // The first line's value after ": " becomes cpuModel; each later line starting
                    // with Hardware replaces hardware, so the last such line wins.
                    if (lineNo == 0) {
                        String[] arr = tmp.split(":\\s+", 2);
                        if (arr != null && arr.length > 1) {
                            cpuModel = arr[1].trim();
                        }
                    } else if (tmp.startsWith("Hardware")) {
                        String[] arr = tmp.split(":", 2);
                        if (arr != null && arr.length > 1) {
                            hardware = arr[1].trim();
                        }
                    }

                    lineNo++;
                } while (true);
            } catch (Exception e) {
            } finally {
                // The reader is closed on every path, including parse failures.
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
