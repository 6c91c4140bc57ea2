/*
 * Receives surface size changes and destruction, with the surface typed as Object.
 */
package com.lorrenia.stvideosdk.core.surface;

public interface SurfaceCallback {
  void onSurfaceDestroyed(Object surfaceHolder);
  void onSurfaceChanged(Object surfaceHolder, int wid, int hei);
}
