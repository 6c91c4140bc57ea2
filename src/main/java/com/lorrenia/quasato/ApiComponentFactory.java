package com.lorrenia.quasato;

import com.lorrenia.quasato.api.QuasatoApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiComponentFactory implements Factory<QuasatoApiClient> {
  private final AppModule module;

  public ApiComponentFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public QuasatoApiClient get() {
    // Each call builds a new QuasatoApiClient. A null result throws NullPointerException with
    // this message rather than reaching an injected field.
    return Preconditions.checkNotNull(module.provideApiComponent(), "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<QuasatoApiClient> create(AppModule module) {
    return new ApiComponentFactory(module);
  }
}
