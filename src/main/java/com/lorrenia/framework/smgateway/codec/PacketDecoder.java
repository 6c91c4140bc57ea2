/*
 * Turns a received header into a GatewayPacket: it picks the protocol parser from the header type,
 * checks the checksum, then parses the body. Type 2 parses as a response and copies its return
 * code and sequence into the packet. Type 3 parses as a push and leaves those fields as
 * GatewayPacket.empty() set them. Unknown types and checksum mismatches are reported to the crash
 * reporter and return null, so callers must handle null.
 */
package com.lorrenia.framework.smgateway.codec;

import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.smgateway.exception.GatewayCommonException;
import com.lorrenia.framework.smgateway.protocol.GatewayPacket;
import com.lorrenia.framework.smgateway.protocol.GatewayProtocol;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;
import com.lorrenia.framework.smgateway.protocol.PushProtocol;
import com.lorrenia.framework.smgateway.protocol.ResponseProtocol;

public class PacketDecoder {

    /**
     * Converter read data by protocol type
     *
     */
    public GatewayPacket decode(PacketHeader header) {
        GatewayPacket gatewayPacket = GatewayPacket.empty();
        gatewayPacket.reservedE = header.reservedB;

        GatewayProtocol protocol;
        switch (header.reservedB) {
            case 2:
                // 响应包
                GatewayManager.log("Converter receive response");
                protocol = new ResponseProtocol();
                protocol.parse(header.reservedD);
                gatewayPacket.reservedG = ((ResponseProtocol) protocol).retCode;
                gatewayPacket.reservedH = ((ResponseProtocol) protocol).sequence;
                break;
            case 3:
                // 推送包
                GatewayManager.log("Converter receive command");
                protocol = new PushProtocol();
                protocol.parse(header.reservedD);
                break;
            default:
                CrashReport.postCatchedException(new GatewayCommonException("msg_protocol_error"));
                GatewayManager.log("Protocol Type is not support");
                return null;
        }

        // The checksum is recomputed over the raw payload and compared with the one the parser
        // read; a failing response is reported as msg_checksum_failed_2.
        int calCheckSum = protocol.checksumOf(header.reservedD);
        if (calCheckSum != protocol.checksum) {
            CrashReport.postCatchedException(new GatewayCommonException("msg_checksum_failed_" + header.reservedB));
            GatewayManager.log("Converter read checksum error" + " -- calCheckSum: " + calCheckSum + " != srcCheckSum: " + protocol.checksum);
            return null;
        }

        gatewayPacket.parse(protocol.body);
        gatewayPacket.reservedF = protocol.methodId;

        return gatewayPacket;
    }
}
