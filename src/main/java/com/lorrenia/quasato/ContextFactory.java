/*
 * Returns the Context held by AppModule on each get() and throws NullPointerException if that
 * context is null; AppComponentImpl caches it through DoubleCheck.
 */
package com.lorrenia.quasato;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<Context> create(AppModule module) {
    return new ContextFactory(module);
  }
}
