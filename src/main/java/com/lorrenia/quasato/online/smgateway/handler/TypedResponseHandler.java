/*
 * Adapts the raw RequestCallback into a typed one. onSuccess parses the reply bytes through
 * ResponseParser, using the received code as the response type, then passes a response whose
 * retCode is zero to onResponse and any other to onFailure. Decode errors and other exceptions,
 * including the null returned for an unmapped type, become onFailure with code -1.
 */
package com.lorrenia.quasato.online.smgateway.handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.callback.RequestCallback;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;

public abstract class TypedResponseHandler<T extends SMGatewayResponse> extends RequestCallback {
    private ResponseParser responseParser = new ResponseParser();

    public TypedResponseHandler() {
        super();
    }

    public TypedResponseHandler(long timeout) {
        super(timeout);
    }

    @Override
    public final void onSuccess(byte[] data, int code) {
        try {
            // The cast is unchecked, so a mismatched class fails only when a subclass's onResponse
            // receives it, which still lands in the catch below.
            T res = (T) responseParser.parseResponse(data, code);
            handleResponse(res);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            onFailure(-1, "Gateway proto resolve error: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(-1, "Gateway response error: " + e.getMessage());
        }
    }

    private void handleResponse(T response) {
        if (response.retCode == 0) {
            onResponse(response);
        } else {
            onFailure(response.retCode, "ret code not equal to zero");
            AppLogger.log("SMGateway", "ret code = %d, is not equal to zero", Integer.valueOf(response.retCode));
        }
    }


    public abstract void onResponse(T response);
}
