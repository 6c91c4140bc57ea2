/*
 * Has no screen of its own: on creation it launches the profile navigator with argument 3 and then
 * closes itself.
 */
package com.lorrenia.quasato.activity;

import android.os.Bundle;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.util.ProfileNavigator;

public class WebPageMiddleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileNavigator.launch(this, 3);
        // finish runs right after the launch, so this activity does not stay in the back stack.
        finish();
    }
}
