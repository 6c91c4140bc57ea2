package com.lorrenia.quasato.connect.platform;

import android.content.Context;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.user.connect.bean.InviteDataModel;
import com.lorrenia.quasato.user.connect.bean.InviteUserModel;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The request subscriptions of an invite flow are gathered here so dispose() can cancel them all
 * at once.
 */
public abstract class InviteProvider<T extends InviteUserModel> {

  protected InviteListener callback;
  private CompositeDisposable disposables;

  /**
   * 获取被邀请用户的列表数据
   *
   * @param api 用于网络请求的api客户端
   */
  public abstract void fetchInviteList(QuasatoApiClient api);

  /**
   * 基于用户账号邀请
   *
   * @param api        用于网络请求的api客户端
   * @param inviteIds 邀请的ID
   */
  public abstract void inviteByAccount(QuasatoApiClient api, String inviteIds);

  /**
   * 通讯录邀请
   *
   * @param api     用于网络请求的api客户端
   * @param context 上下文参数
   * @param data    邀请的数据
   */
  public abstract void inviteContacts(QuasatoApiClient api, Context context, List<String> data);

  public void setCallback(InviteListener callback) {
    this.callback = callback;
  }

  /**
   * The composite is not recreated after this. With RxJava, a CompositeDisposable that is already
   * disposed disposes anything added later at once, so requests started after dispose() are
   * cancelled immediately.
   */
  public void dispose() {
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }
  }

  /**
   * The composite is created on first use, so dispose() before any request does nothing.
   */
  protected void addDisposable(Disposable disposable) {
    if (disposables == null) {
      disposables = new CompositeDisposable();
    }
    disposables.add(disposable);
  }

  public interface InviteListener {

    /**
     * 被邀请用户的列表加载成功时的回调
     *
     * @param model 被邀请用户列表的数据模型
     * @param <T>   模型的数据类型，可以为不同平台
     */
    <T extends InviteUserModel> void onDataLoaded(InviteDataModel<T> model);

    /**
     * 邀请成功的回调
     *
     * @param count 邀请人的数量
     */
    void onInviteSent(int count);

    /**
     * 邀请流程完成时的回调
     */
    void onDone();

    /**
     * 错误回调
     *
     * @param code 错误码
     */
    void onError(int code);

    /**
     * 被邀请用户的列表加载失败时的回调
     *
     * @param code 错误码
     */
    void onLoadFailed(int code);

  }
}
