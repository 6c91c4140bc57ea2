/*
 * Supplies the EventLogger from AppModule.provideConfigComponent on every get() and throws
 * NullPointerException if the result is null; AppComponentImpl caches the first value through
 * DoubleCheck.
 */
package com.lorrenia.quasato;

import com.lorrenia.quasato.analytics.EventLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory<EventLogger> {
  private final AppModule module;

  public ConfigFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventLogger get() {
    return Preconditions.checkNotNull(module.provideConfigComponent(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<EventLogger> create(AppModule module) {
    return new ConfigFactory(module);
  }
}
