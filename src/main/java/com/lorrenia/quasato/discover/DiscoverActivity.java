/*
 * Shows the discover layout; all other behaviour comes from BaseActivity and that layout.
 */
package com.lorrenia.quasato.discover;

import android.os.Bundle;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.R;

public class DiscoverActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
    }
}
