/*
 * Hosts a WebFragment for the URL passed in the key_url extra, and finishes at once when none is
 * given. The back key goes to the fragment. PurseTaskManager runs between resume and pause. A
 * full-screen keyboard handler is created on create and detached on destroy.
 */
package com.lorrenia.quasato.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.growth.purse.PurseTaskManager;

public class WebPage extends BaseActivity {

    private KeyboardUtils.FullScreenKeyboardHandler pageHelper;

    private String url;

    private WebFragment webFragment;

    public static void start(Context context, String url) {
        try {
            Intent intent = new Intent(context, WebPage.class);
            intent.putExtra("key_url", url);
            // NEW_TASK lets callers start the page from a non-activity context; any failure to
            // start is only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webpage);

        pageHelper = KeyboardUtils.createFullScreenHandler(this);

        ButterKnife.bind(this);

        url = getIntent().getStringExtra("key_url");
        // A null or empty URL closes the page before any fragment is created.
        if (TextUtils.isEmpty(url)) {
            finish();
            return ;
        }
        webFragment = WebFragment.Companion.newInstance(url);
        getSupportFragmentManager().beginTransaction().replace(R.id.web_view_container, webFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns the fragment's answer directly, so super.onKeyDown never receives the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the web fragment decides whether the back key is consumed
            return webFragment.handleBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here and stopped in onPause, so it runs only while this page is resumed.
        PurseTaskManager.INSTANCE.start();
    }

    @Override
    protected void onPause() {
        PurseTaskManager.INSTANCE.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (pageHelper != null) {
            // Detaches the keyboard handler created in onCreate before the activity is torn down.
            pageHelper.detach();
        }

        super.onDestroy();
    }
}
