/*
 * Exception carrying a request's error code, message and retry count, with constants to compare
 * errCode against; the first two constants come from the gateway proto enum.
 */
package com.lorrenia.ktvlib.network;

import com.lorrenia.framework.smgateway.proto.GatewayProto;

/**
 * It extends Throwable, not Exception, so catch (Exception) blocks do not catch it.
 */
public class RequestException extends Throwable {
    public static final int ERR_NO_AUTH = GatewayProto.ei.ROOM_OP_NO_AUTH.getNumber();
    public static final int ERR_REQUEST_DENIED = GatewayProto.ei.LOGIC_REQUEST_DENIED.getNumber();
    /** The room's guardian can't be removed from the room, nor their song from the queue. */
    public static final int ERROR_GUARDIAN_ROOM = 1008;
    public static final int ERROR_GUARDIAN_QUEUE = 1009;
    public final int retryCount;
    public final int errCode;
    public final String errMsg;

    public RequestException(int retryCount, int errCode, String errMsg) {
        super("count=" + retryCount + ",code = " + errCode + ",msg=" + errMsg);
        this.retryCount = retryCount;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * Without a retry count, retryCount is 0 and the message leaves the count out.
     */
    public RequestException(int errCode, String errMsg) {
        super("code=" + errCode + ",msg=" + errMsg);
        this.retryCount = 0;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
