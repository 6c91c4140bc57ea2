package sdk.stari.player;

/**
 * Native side of the stari player.
 */
class JNIPlayer {
    static native void preload(byte[] url, byte[] ext);
}
