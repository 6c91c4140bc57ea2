/*
 * Drives the third-party account screen: user actions are handed to the shared ThirdPartyManager
 * or to a ConnectManager that receives this presenter as its ConnectFlowView, and outcomes come
 * back as ConnectEvent objects on RxBus, like those ConnectResultCallback posts. One subscription
 * made in the constructor turns each event into view updates and is registered with addDisposable.
 * The cached account data is refreshed only from that subscription. setFilter stores the token
 * that loadAccounts passes to fetchData, so it has to be called first for a non-null token.
 */
package com.lorrenia.quasato.connect.presenter2;

import android.content.Intent;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.connect.ThirdPartyContract;
import com.lorrenia.quasato.connect.presenter.ConnectManager;
import com.lorrenia.quasato.connect.presenter.ConnectPresenter;
import com.lorrenia.quasato.connect.presenter.ThirdPartyManager;
import com.lorrenia.quasato.connect.data.contacts.ContactsReader;
import com.lorrenia.quasato.connect.event.ConnectEvent;
import com.lorrenia.quasato.user.connect.ConnectTypes;
import com.lorrenia.quasato.user.connect.ConnectTypes.SocialPlatform;
import com.lorrenia.quasato.user.connect.bean.BaseConnectModel;
import com.lorrenia.quasato.user.connect.bean.ContactsConnectModel;
import com.lorrenia.quasato.user.connect.bean.ContactsDataModel;
import com.lorrenia.quasato.user.connect.bean.FacebookConnectModel;
import com.lorrenia.quasato.user.connect.bean.GoogleConnectModel;
import com.lorrenia.quasato.user.connect.bean.InstagramConnectModel;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyDataModel;
import com.lorrenia.quasato.user.connect.bean.TwitterConnectModel;

import java.util.Locale;

import io.reactivex.functions.Consumer;

public class ThirdPartyConnectPresenter extends ThirdPartyContract.Presenter
    implements ConnectPresenter.ConnectFlowView {

  private String token = null;
  /**
   * Filled only when a consumed ConnectNoopEvent arrives, so getThirdPartyData returns null before
   * that.
   */
  private ThirdPartyDataModel thirdPartyData;
  private ThirdPartyManager connectManager;
  private ConnectManager connectHelper;

  public ThirdPartyConnectPresenter() {
    connectManager = ThirdPartyManager.getInstance();
    connectHelper = new ConnectManager(this);
    addDisposable(
        RxBus.getInstance().toObservable(ConnectEvent.class)
            .subscribe(
                new Consumer<ConnectEvent>() {
                  @Override
                  public void accept(ConnectEvent connectEvent) throws Exception {
                    // Events can arrive after the view has detached, and every branch below calls
                    // getView().
                    if (!isViewAttached()) {
                      return;
                    }
                    // consumed true marks a success (ConnectResultCallback sets it in onSuccess);
                    // false marks a failure with resultCode filled in.
                    if (connectEvent.consumed) {
                      if (connectEvent instanceof ConnectEvent.ConnectNoopEvent) {
                        // The data is taken from the manager, not from the event.
                        thirdPartyData = connectManager.getData();
                        getView().showAccounts(thirdPartyData);
                      } else if (connectEvent instanceof ConnectEvent.AccountUnbindEvent) {
                        getView()
                            .onAccountBound(((ConnectEvent.AccountUnbindEvent) connectEvent)
                                .account);
                      } else if (connectEvent instanceof ConnectEvent.AccountBindEvent) {
                        getView()
                            .onAccountUnbound(((ConnectEvent.AccountBindEvent) connectEvent)
                                .account);
                      } else if (connectEvent instanceof ConnectEvent.ConnectCancelEvent) {
                        getView().onLoadFailed();
                      }
                    } else {
                      // Every failure hides the loading indicator first. Example: an I/O failure
                      // mapped to 10500 is not 400, so a ConnectNoopEvent shows the no-network
                      // state and any other event type shows the generic failure toast.
                      getView().showLoading(false);
                      Logger.d(
                          String.format(Locale.getDefault(), "Third Party Error: %d", connectEvent.resultCode)
                      );
                      // A 400 on an event other than the two types tested below shows no message
                      // at all.
                      if (400 == connectEvent.resultCode) {
                        if (connectEvent instanceof ConnectEvent.AccountUnbindEvent) {
                          getView().showToast(R.string.tip_upload_repeat_token);
                        } else if (connectEvent instanceof ConnectEvent.AccountBindEvent) {
                          getView().showToast(R.string.tip_disconnect_primary_key);
                        }
                      } else {
                        if (connectEvent instanceof ConnectEvent.ConnectNoopEvent) {
                          getView().showNoNetwork(true);
                        } else {
                          getView().showToast(R.string.tip_connect_disconnect_fail);
                        }
                      }
                    }
                  }
                }));
  }

  @Override
  public void loadAccounts() {
    // Results arrive later as events on the bus, not as a return value.
    connectManager.fetchData(token);
  }

  @Override
  public ThirdPartyDataModel getThirdPartyData() {
    return thirdPartyData;
  }

  @Override
  public void bindAccount(ConnectTypes.SocialPlatform platform, androidx.appcompat.app.AppCompatActivity activity) {
    connectHelper.connect(platform, activity);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    connectHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void unbindAccount(ConnectTypes.SocialPlatform platform) {
    connectManager.connectAccount(platform);
  }

  @Override
  public void onContactsPermissionGranted() {
    // Reads the device contacts with the application context and hands the whole model to the
    // manager for upload.
    ContactsDataModel contacts = ContactsReader.readContacts(CommonUtils.getContext());
    connectManager.uploadContacts(contacts);
  }

  @Override
  public <T extends BaseConnectModel> void onModelLoaded(T model) {
    // Stays null when the model matches none of the five types, and null is then passed on to
    // bindSocialAccount.
    SocialPlatform platform = null;
    if (model instanceof FacebookConnectModel) {
      platform = SocialPlatform.TYPE_FACEBOOK;
    } else if (model instanceof TwitterConnectModel) {
      platform = SocialPlatform.TYPE_TWITTER;
    } else if (model instanceof InstagramConnectModel) {
      platform = SocialPlatform.TYPE_INSTAGRAM;
    } else if (model instanceof GoogleConnectModel) {
      platform = SocialPlatform.TYPE_GOOGLE;
    } else if (model instanceof ContactsConnectModel) {
      platform = SocialPlatform.TYPE_CONTACTS;
    }
    connectManager.bindSocialAccount(platform, model);
  }


  /**
   * Only hides loading and shows the failure toast, and only while a view is attached.
   */
  @Override
  public void onComplete() {
    if (isViewAttached()) {
      getView().showLoading(false);
      getView().showToast(R.string.tip_connect_disconnect_fail);
    }
  }

  @Override
  public Class getViewClass() {
    return ThirdPartyContract.View2.class;
  }

  @Override
  public void setFilter(String token) {
    this.token = token;
  }
}
