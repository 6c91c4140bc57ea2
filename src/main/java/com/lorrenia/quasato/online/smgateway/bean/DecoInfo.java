package com.lorrenia.quasato.online.smgateway.bean;

import com.lorrenia.framework.smgateway.proto.SmGatewayProto;

/**
 * The decoration (chat bubble) that a message's sender wears: decoType 0 is a bubble.
 */
public class DecoInfo {
    public int decoType;
    public long decoId;

    public DecoInfo parseProto(SmGatewayProto.DecoInfoProto proto) {
        decoType = proto.getDecoType();
        decoId = proto.getDecoId();
        return this;
    }
}
