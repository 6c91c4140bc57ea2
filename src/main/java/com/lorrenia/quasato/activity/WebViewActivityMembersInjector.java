/*
 * Dagger members injector that sets WebViewActivity's commonComponent field to an AppSettings from
 * the provider, and refuses a null activity with a NullPointerException.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.common.AppSettings;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class WebViewActivityMembersInjector implements MembersInjector<WebViewActivity> {
  private final Provider<AppSettings> commonProvider;

  public WebViewActivityMembersInjector(Provider<AppSettings> commonProvider) {
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<WebViewActivity> create(Provider<AppSettings> commonProvider) {
    return new WebViewActivityMembersInjector(commonProvider);
  }

  @Override
  public void injectMembers(WebViewActivity instance) {
  if (instance == null) {
    throw new NullPointerException("Cannot inject members into a null reference");
  }
    // The field is assigned directly, so it must be non-private in WebViewActivity, and it is
    // overwritten on every injectMembers call.
    instance.commonComponent = commonProvider.get();
  }
}
