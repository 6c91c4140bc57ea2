/*
 * Supplies a ConfigManager2 that AppModule builds new from its context on every call;
 * AppComponentImpl caches the first one through DoubleCheck, and a null result throws
 * NullPointerException.
 */
package com.lorrenia.quasato;

import com.lorrenia.quasato.config.ConfigManager2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceFactory implements Factory<ConfigManager2> {
  private final AppModule module;

  public ServiceFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ConfigManager2 get() {
    return Preconditions.checkNotNull(module.provideServiceComponent(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<ConfigManager2> create(AppModule module) {
    return new ServiceFactory(module);
  }
}
