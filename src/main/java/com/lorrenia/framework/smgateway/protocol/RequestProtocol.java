/*
 * Encodes and decodes request messages: an 8-byte uid, a 4-byte method id, a 4-byte sequence, a
 * 4-byte body length, the body, then a 4-byte checksum. parseFields reads these fields in place,
 * and toBytes writes them in the same order. computeChecksum produces a checksum over everything
 * toBytes emits ahead of the checksum trailer. toBytes writes the checksum field as stored, so it
 * is set from computeChecksum before serializing when the trailer is meant to match the content.
 */
package com.lorrenia.framework.smgateway.protocol;

import com.lorrenia.framework.smgateway.k.ByteArrayUtils;
import com.lorrenia.framework.smgateway.k.ChecksumUtils;
import com.lorrenia.framework.smgateway.k.IntCodec;

public class RequestProtocol extends GatewayProtocol {

    //Int Sequence (4字节)
    public int sequence;

    @Override
    public GatewayProtocol parse(byte[] message) {
        // 消息的格式：
        // Long UID (8字节)
        // Int MethodId (4字节)
        // Int Sequence (4字节)
        // Int Length (4字节)
        // byte[] content (Length 长度的字节数组)
        // Int checkSum (4字节)

        return parseFields(message);
    }

    /**
     * The prefix before the body is 20 bytes; with a 6-byte body the checksum is read from offsets
     * 26 to 29.
     */
    public RequestProtocol parseFields(final byte[] message) {
        int index = 0;

        byte[] tempUid = new byte[8];
        ByteArrayUtils.copyFromOffset(message, index, tempUid);
        index += tempUid.length;
        this.uid = IntCodec.bytesToLong(tempUid);

        byte[] tempMethodId = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempMethodId);
        index += tempMethodId.length;
        this.methodId = IntCodec.bytesToInt(tempMethodId);

        byte[] tempSequence = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempSequence);
        index += tempSequence.length;
        this.sequence = IntCodec.bytesToInt(tempSequence);

        byte[] tempLength = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempLength);
        index += tempLength.length;
        this.length = IntCodec.bytesToInt(tempLength);

        // A negative length, or one beyond the bytes after the 20-byte prefix, throws before the
        // body array is created.
        if (this.length < 0 || this.length > message.length - index) {
            throw new IndexOutOfBoundsException("length " + this.length + " exceeds message size " + message.length);
        }
        byte[] tempContent = new byte[this.length];
        ByteArrayUtils.copyFromOffset(message, index, tempContent);
        index += this.length;
        this.body = tempContent;

        byte[] tempCheckSum = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempCheckSum);
        this.checksum = IntCodec.bytesToInt(tempCheckSum);

        return this;
    }

    /**
     * 将RequestProtocol内容转成byte[]
     */
    public byte[] toBytes() {
        // The length field is written from this.length, but the output is sized from and filled by
        // body, so callers keep the two equal; a 6-byte body gives 20 + 6 + 4 = 30 bytes.
        byte[] tempUid = IntCodec.longToBytes(this.uid);
        byte[] tempMethodId = IntCodec.intToBytes(this.methodId);
        byte[] tempSequence = IntCodec.intToBytes(this.sequence);
        byte[] tempLength = IntCodec.intToBytes(this.length);
        byte[] tempCheckSum = IntCodec.intToBytes(this.checksum);

        int bytesTotalLen = tempUid.length
                + tempMethodId.length
                + tempSequence.length
                + tempLength.length
                + this.body.length
                + tempCheckSum.length;
        byte[] bytes = new byte[bytesTotalLen];

        int index = 0;

        ByteArrayUtils.copyToOffset(tempUid, bytes, index);
        index += tempUid.length;

        ByteArrayUtils.copyToOffset(tempMethodId, bytes, index);
        index += tempMethodId.length;

        ByteArrayUtils.copyToOffset(tempSequence, bytes, index);
        index += tempSequence.length;

        ByteArrayUtils.copyToOffset(tempLength, bytes, index);
        index += tempLength.length;

        ByteArrayUtils.copyToOffset(body, bytes, index);
        // The checksum trailer starts right after the body, at offset 20 plus body.length.
        ByteArrayUtils.copyToOffset(tempCheckSum, bytes, index + body.length);

        return bytes;
    }

    /**
     * Builds the same 20-byte prefix plus body as toBytes, leaving out the checksum, and returns
     * the ChecksumUtils.adler32 value of that buffer narrowed to int.
     */
    public int computeChecksum() {
        byte[] tempUid = IntCodec.longToBytes(this.uid);
        byte[] tempMethodId = IntCodec.intToBytes(this.methodId);
        byte[] tempSequence = IntCodec.intToBytes(this.sequence);
        byte[] tempLength = IntCodec.intToBytes(this.length);

        int bytesTotalLen = tempUid.length
                + tempMethodId.length
                + tempSequence.length
                + tempLength.length
                + this.body.length;
        byte[] bytes = new byte[bytesTotalLen];

        int index = 0;

        ByteArrayUtils.copyToOffset(tempUid, bytes, index);
        index += tempUid.length;

        ByteArrayUtils.copyToOffset(tempMethodId, bytes, index);
        index += tempMethodId.length;

        ByteArrayUtils.copyToOffset(tempSequence, bytes, index);
        index += tempSequence.length;

        ByteArrayUtils.copyToOffset(tempLength, bytes, index);
        index += tempLength.length;

        ByteArrayUtils.copyToOffset(body, bytes, index);

        return (int) ChecksumUtils.adler32(bytes);
    }

    /**
     * Appends the sequence to the base class text, so uid, method id, length, body and checksum
     * come first.
     */
    @Override
    public String toString() {
        return super.toString() + "SMGatewayRequestProtocol{" +
                "sequence=" + sequence +
                '}';
    }
}
