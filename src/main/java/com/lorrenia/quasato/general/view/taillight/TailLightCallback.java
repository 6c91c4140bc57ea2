/*
 * Hook called with each tail light view right after TailLightView adds it.
 */
package com.lorrenia.quasato.general.view.taillight;

import android.view.View;

public interface TailLightCallback {
    void onBound(View view);
}
