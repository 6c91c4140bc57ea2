/*
 * Single entry point through which MainActivity receives its dependencies; MainActivityComponent
 * implements it.
 */
package com.lorrenia.quasato.component;

import com.lorrenia.quasato.activity.MainActivity;

public interface MainActivityInjector {
  void inject(MainActivity mainActivity);
}
