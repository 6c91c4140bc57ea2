/*
 * Wraps an outgoing GatewayPacket in a request protocol frame stamped with the user id given at
 * construction. The frame then goes into a header of type 1 whose length is the frame's byte
 * count.
 */
package com.lorrenia.framework.smgateway.codec;

import com.lorrenia.framework.smgateway.protocol.GatewayPacket;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;
import com.lorrenia.framework.smgateway.protocol.RequestProtocol;

public class PacketEncoder {
    private long clientId;

    public PacketEncoder(long userId) {
        clientId = userId;
    }

    /**
     * Converter write data as a request packet
     *
     */
    public PacketHeader encode(GatewayPacket gatewayPacket) {
        RequestProtocol protocol = new RequestProtocol();
        protocol.methodId = gatewayPacket.reservedF;
        protocol.sequence = gatewayPacket.reservedH;
        protocol.body = gatewayPacket.toBytes();
        protocol.length = protocol.body.length;
        protocol.uid = clientId;
        // Computed only after the body, length, uid, method id and sequence are set.
        protocol.checksum = protocol.computeChecksum();
        PacketHeader header = PacketHeader.create();
        header.reservedB = 1;
        header.reservedD = protocol.toBytes();
        header.reservedC = header.reservedD.length;
        return header;
    }
}
