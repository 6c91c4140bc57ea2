/*
 * Shows a full-screen, untitled screen while MultiDex installs the app's secondary dex files on an
 * AsyncTask, then asks the application to save a dex hash and closes itself with no exit
 * animation. Back presses are ignored until loading ends, and a failure is only logged, so the
 * screen closes either way.
 */
package com.lorrenia.quasato.common.dex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.QuasaToApplication;

public class LoadDexActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is built, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Logger.debug("dex boot");
        new LoadDexTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Nop.
    }

    class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Logger.info("start load dex");
                MultiDex.install(getApplicationContext());
                Logger.info("end load dex");
                ((QuasaToApplication)getApplication()).saveDexSha1(getApplicationContext());
            } catch (Throwable e) {
                // If MultiDex.install throws, saveDexSha1 is skipped, but onPostExecute still runs
                // and closes the screen.
                Logger.error("load dex fail", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LoadDexActivity.this.finish();
            // Called right after finish so the closing happens with no transition animation.
            LoadDexActivity.this.overridePendingTransition(0, 0);
        }
    }



}
