/*
 * Forwards invite-list results from an ApiSubscriber to an InviteProvider.InviteListener: loaded
 * data goes to onDataLoaded, and server or network failures become an integer code for
 * onLoadFailed.
 */
package com.lorrenia.quasato.connect.callback;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.connect.platform.InviteProvider;
import com.lorrenia.quasato.user.connect.bean.InviteDataModel;
import com.lorrenia.quasato.user.connect.bean.InviteUserModel;

public class InviteConnectCallback<T extends InviteUserModel> extends ApiSubscriber<InviteDataModel> {

  private InviteProvider.InviteListener view;

  /**
   * The listener may be null; each callback below checks it and then does nothing.
   */
  public InviteConnectCallback(InviteProvider.InviteListener view) {
    super();
    this.view = view;
  }

  public void deliverInvites(InviteDataModel<T> dataModel) {
    if (view != null) {
      view.onDataLoaded(dataModel);
    }
  }

  @Override
  public void onData(InviteDataModel inviteDataModel) {
    deliverInvites(inviteDataModel);
  }

  @Override
  public void showError(int resultCode, String error) {
    // Only the result code reaches the listener; the error text is dropped.
    if (view != null) {
      view.onLoadFailed(resultCode);
    }
  }

  @Override
  public void onNetworkError() {
    // 10500 is the same code ConnectCallback gives I/O failures, so both paths report network
    // trouble alike.
    if (view != null) {
      view.onLoadFailed(10500);
    }
  }

  @Override
  public void onFinish() {

  }

}
