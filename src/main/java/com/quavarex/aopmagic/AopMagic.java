package com.quavarex.aopmagic;

/**
 * The switch of the code-weaving (aspect) helpers: whether they log what they do.
 */
public final class AopMagic {

    private static volatile boolean debug;

    private AopMagic() {
    }

    public static void setDebug(boolean debug) {
        AopMagic.debug = debug;
    }
}
