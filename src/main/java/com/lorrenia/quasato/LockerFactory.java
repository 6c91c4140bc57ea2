/*
 * Supplies the LockerController, which AppModule builds as a new LockerManager on every call;
 * AppComponentImpl caches the first one through DoubleCheck, and a null result throws
 * NullPointerException.
 */
package com.lorrenia.quasato;

import com.lorrenia.quasato.locker.LockerController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LockerFactory implements Factory<LockerController> {
  private final AppModule module;

  public LockerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LockerController get() {
    return Preconditions.checkNotNull(module.provideLockerComponent(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<LockerController> create(AppModule module) {
    return new LockerFactory(module);
  }
}
