/*
 * Part of the stand-in for Luban (top.zibin.luban; see Luban.java): told on the main thread when a
 * source starts, and with the output file (or the error) when it is done.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
