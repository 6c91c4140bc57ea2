package com.zego.zegoavkit2.soundlevel;

/**
 * Stand-in for the Zego AV kit's sound level monitor: keeps its cycle, callback and running state;
 * with nothing captured or played, it has no level to report.
 */
public class ZegoSoundLevelMonitor {
    private static final ZegoSoundLevelMonitor instance = new ZegoSoundLevelMonitor();

    private IZegoSoundLevelCallback callback;
    private int cycle = 200;
    private boolean running;

    public static ZegoSoundLevelMonitor getInstance() {
        return instance;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public void setCallback(IZegoSoundLevelCallback callback) {
        this.callback = callback;
    }

    public boolean start() {
        running = true;
        return true;
    }

    public boolean stop() {
        running = false;
        return true;
    }

}
