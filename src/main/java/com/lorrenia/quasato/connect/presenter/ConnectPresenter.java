/*
 * Base for platform authorization presenters: it holds the flow view to notify and a
 * platform-specific model of type T. Both fields are protected and left to subclasses to fill and
 * use; setListener only stores the view.
 */
package com.lorrenia.quasato.connect.presenter;

import com.lorrenia.quasato.user.connect.bean.BaseConnectModel;

public abstract class ConnectPresenter<T extends BaseConnectModel> {

    protected ConnectFlowView listener;
    protected T model;

    public void setListener(ConnectFlowView listener) {
        this.listener = listener;
    }

    /**
     * 授权过程的监听
     */
    public interface ConnectFlowView {

        /**
         * 个人信息读取成功的回调
         *
         * @param model 用户信息模型
         * @param <T>   模型类型，可以为不同平台
         */
        <T extends BaseConnectModel> void onModelLoaded(T model);

        /**
         * 授权流程完成的回调
         */
        void onComplete();

    }
}
