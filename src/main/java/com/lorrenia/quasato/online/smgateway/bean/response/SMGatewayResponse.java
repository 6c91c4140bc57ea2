/*
 * Base for the gateway reply wrappers: the constructor runs a fixed sequence of four hooks.
 * parseData turns the bytes into the protobuf message, getBaseResponse pulls the shared base part
 * whose return code goes into retCode, handleResponseData copies the reply's own fields, and
 * log2File writes the result. Because all four run inside this constructor, before any subclass
 * field initializer, subclass fields must not have initializers.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.utils.Logger2;

public abstract class SMGatewayResponse<T extends GeneratedMessageLite> {
    /**
     * The value -1 means no return code was read. It remains when parseData returns null or when
     * the base part is null.
     */
    public int retCode = -1;
    public String msg;

    public SMGatewayResponse(byte[] data) throws InvalidProtocolBufferException {
        T response = parseData(data);
        // A null message ends the constructor early, so handleResponseData and log2File are
        // skipped. Malformed bytes instead make parseData throw InvalidProtocolBufferException out
        // of the constructor.
        if (response == null) {
            Logger2.log("SMGateway", "parse response proto is empty");
            return;
        }

        GatewayProto.BaseResponse baseRes = getBaseResponse(response);
        if (baseRes != null) {
            retCode = baseRes.getRetCode();
        } else {
            Logger2.log("SMGateway", "the base response is null, retCode will be error");
        }

        handleResponseData(response);
        log2File();
    }

    /**
     * 需要写明解析的数据类型
     * eg:
     * <code><pre>
     *       protected GatewayProto.JoinRoomResponse parseData(byte[] data) throws InvalidProtocolBufferException {
     *          return GatewayProto.JoinRoomResponse.parseFrom(data);
     *     }
     * </pre></code>
     */
    protected abstract T parseData(byte[] data) throws InvalidProtocolBufferException;

    protected abstract GatewayProto.BaseResponse getBaseResponse(T response);

    protected abstract void handleResponseData(T response) throws InvalidProtocolBufferException;

    protected void log2File() {
        if (AppLogger.isEnabled()) {
            AppLogger.log("SMGateway", "parse response proto: " + toString());
        }
    }

    @Override
    public String toString() {
        return "SMGatewayResponse{" +
                "retCode=" + retCode +
                ", msg='" + msg + '\'' +
                '}';
    }
}
