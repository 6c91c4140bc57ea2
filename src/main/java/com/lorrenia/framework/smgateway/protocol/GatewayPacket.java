/*
 * Frames gateway socket traffic as a 12-byte prefix of three ints (header, compression flag, body
 * length), followed by the body. parse fills an instance from raw bytes and gunzips the body when
 * the flag is 1. toBytes writes the fields back in the same order without compressing anything.
 * The constructor is private, so instances come from empty() and are then filled by parse or by
 * direct field writes.
 */
package com.lorrenia.framework.smgateway.protocol;

import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.smgateway.exception.GatewayCommonException;
import com.lorrenia.framework.smgateway.k.ByteArrayUtils;
import com.lorrenia.framework.smgateway.k.IntCodec;
import com.lorrenia.framework.utils.GzipUtils;

/**
 * 网关通信协议——封包结构: | 包头 (4字节) | 压缩标志 (4字节) | 消息长度 (4字节) | 消息体 (消息长度字节) |
 */
public class GatewayPacket {

    public int header;

    public int compressFlag;

    public int length;

    public byte[] body;

    public int reservedE;

    public int reservedF;

    public int reservedG;

    public int reservedH;

    /**
     * 私有构造函数，只能通过工厂方法创建
     */
    private GatewayPacket() {
    }

    /**
     * Returns a packet with a zero header, a zero flag and a zero-length body, so toBytes on it
     * yields exactly 12 bytes.
     */
    public static GatewayPacket empty() {
        GatewayPacket gatewayPacket = new GatewayPacket();
        gatewayPacket.header = 0;
        gatewayPacket.compressFlag = 0;
        gatewayPacket.body = new byte[0];
        gatewayPacket.length = gatewayPacket.body.length;
        return gatewayPacket;
    }


    /**
     * Reads the ints at offsets 0, 4 and 8, then the body from offset 12, overwriting this
     * instance's fields; it returns this so the call can chain on empty().
     */
    public GatewayPacket parse(byte[] message) {
        int index = 0;

        byte[] header = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, header);
        index += header.length;
        this.header = IntCodec.bytesToInt(header);

        byte[] compressFlag = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, compressFlag);
        index += compressFlag.length;
        this.compressFlag = IntCodec.bytesToInt(compressFlag);

        byte[] length = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, length);
        index += length.length;
        this.length = IntCodec.bytesToInt(length);

        // Rejects a negative length or one larger than what remains after the 12-byte prefix; a
        // 20-byte message allows a length of at most 8.
        if (this.length < 0 || this.length > message.length - index) {
            throw new IndexOutOfBoundsException("length " + this.length + " exceeds message size " + message.length);
        }
        byte[] body = new byte[this.length];
        ByteArrayUtils.copyFromOffset(message, index, body);

        // For flag 1 the length field is replaced by the decompressed size, so after parse it no
        // longer equals the length read from the wire.
        if (this.compressFlag == 1) {
            this.body = GzipUtils.decompress(body);
            //自定gzip解压
            this.length = this.body == null ? 0 : this.body.length;
            // A null or empty decompression result is reported as a caught exception, but parse
            // still returns normally with length 0.
            if (this.length == 0) {
                CrashReport.postCatchedException(new GatewayCommonException("socket_gzip_format_error_2"));
            }
        }else {
            this.body = body;
        }
        return this;
    }

    /**
     * 将GatewayPacket内容转成byte[]
     */
    public byte[] toBytes() {
        byte[] header = IntCodec.intToBytes(this.header);
        byte[] compressFlag = IntCodec.intToBytes(this.compressFlag);
        byte[] length = IntCodec.intToBytes(this.length);

        int bytesTotalLen = header.length
                + compressFlag.length
                + length.length
                + this.body.length;
        byte[] bytes = new byte[bytesTotalLen];

        int index = 0;

        ByteArrayUtils.copyToOffset(header, bytes, index);
        index += header.length;

        ByteArrayUtils.copyToOffset(compressFlag, bytes, index);
        index += compressFlag.length;

        ByteArrayUtils.copyToOffset(length, bytes, index);
        index += length.length;

        ByteArrayUtils.copyToOffset(body, bytes, index);
        return bytes;
    }

}
