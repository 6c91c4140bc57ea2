/*
 * Supplies the RxBus from AppModule.provideUtils, which returns RxBus.getInstance(); a null result
 * throws NullPointerException, and AppComponentImpl caches the value through DoubleCheck.
 */
package com.lorrenia.quasato;

import com.lorrenia.framework.utils.rx.RxBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilsFactory implements Factory<RxBus> {
  private final AppModule module;

  public UtilsFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RxBus get() {
    return Preconditions.checkNotNull(module.provideUtils(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<RxBus> create(AppModule module) {
    return new UtilsFactory(module);
  }
}
