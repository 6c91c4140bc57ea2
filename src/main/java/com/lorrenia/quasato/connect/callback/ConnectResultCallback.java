/*
 * Records the outcome of a request on a ConnectEvent by setting consumed and, on failure,
 * resultCode, then hands the value or code to the subclass hooks; postEvent broadcasts that same
 * event instance on RxBus, where ThirdPartyConnectPresenter branches on those two fields.
 */
package com.lorrenia.quasato.connect.callback;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.connect.event.ConnectEvent;

public abstract class ConnectResultCallback<T, M extends ConnectEvent> extends ConnectCallback<T> {

    private M event;
    private RxBus eventBus;

    protected ConnectResultCallback(M event) {
        eventBus = RxBus.getInstance();
        this.event = event;
    }

    public abstract void onData(T t);

    public abstract void onFailure(int resultCode);

    @Override
    public void onSuccess(T t) {
        event.consumed = true;
        onData(t);
    }

    @Override
    public void onError(int resultCode) {
        event.consumed = false;
        event.resultCode = resultCode;
        onFailure(event.resultCode);
    }

    /**
     * Must follow onSuccess or onError so subscribers read the recorded flags; a success leaves
     * resultCode at whatever it already held.
     */
    public void postEvent() {
        eventBus.post(event);
    }
}
