/*
 * Starts one background HandlerThread when the class loads and hands out its Handler, so work
 * posted through myHandler runs in order on that single thread.
 */
package sdk.stari.net;

import android.os.Handler;
import android.os.HandlerThread;

class MainLoop {
    private static MainLoop _instance = new MainLoop();

    private Handler _handler;

    static Handler myHandler() {
        return _instance._handler;
    }

    private MainLoop() {
        HandlerThread worker = new HandlerThread("SoupMainLoop");
        worker.start();
        _handler = new Handler(worker.getLooper());
    }
}
