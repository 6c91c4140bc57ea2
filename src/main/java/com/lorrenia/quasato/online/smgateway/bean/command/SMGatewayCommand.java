package com.lorrenia.quasato.online.smgateway.bean.command;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.log.AppLogger;

/**
 * A command that the gateway pushes. As with the responses, the constructor parses the bytes and
 * hands the message to handleCommandData before any subclass initializer runs.
 */
public abstract class SMGatewayCommand<T extends GeneratedMessageLite> {

    public SMGatewayCommand(byte[] data) throws InvalidProtocolBufferException {
        T command = parseData(data);
        handleCommandData(command);
        log2File();
    }

    protected abstract T parseData(byte[] data) throws InvalidProtocolBufferException;

    protected abstract void handleCommandData(T command);

    protected void log2File() {
        if (AppLogger.isEnabled()) {
            AppLogger.log("SMGateway", "parse command proto: " + toString());
        }
    }
}
