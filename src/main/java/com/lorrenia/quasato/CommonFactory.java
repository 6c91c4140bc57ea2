/*
 * Supplies AppSettings by calling AppModule.provideCommonComponent on every get(), and throws
 * NullPointerException with the shown message if that returns null; AppComponentImpl wraps it in
 * DoubleCheck so the result is cached.
 */
package com.lorrenia.quasato;

import com.lorrenia.quasato.common.AppSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommonFactory implements Factory<AppSettings> {
  private final AppModule module;

  public CommonFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AppSettings get() {
    return Preconditions.checkNotNull(module.provideCommonComponent(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<AppSettings> create(AppModule module) {
    return new CommonFactory(module);
  }
}
