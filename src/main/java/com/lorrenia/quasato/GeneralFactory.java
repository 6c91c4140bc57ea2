/*
 * Supplies a GeneralManager, which AppModule builds new on every call; the DoubleCheck wrapper in
 * AppComponentImpl makes one instance serve the whole component, and a null result throws
 * NullPointerException.
 */
package com.lorrenia.quasato;

import com.lorrenia.quasato.general.manager.GeneralManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeneralFactory implements Factory<GeneralManager> {
  private final AppModule module;

  public GeneralFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public GeneralManager get() {
    return Preconditions.checkNotNull(module.provideGeneralHelper(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<GeneralManager> create(AppModule module) {
    return new GeneralFactory(module);
  }
}
