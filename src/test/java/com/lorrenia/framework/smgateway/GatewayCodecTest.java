/*
 * Checks the gateway's binary framing in both directions. The packet helper builds a GatewayPacket
 * from a method id, a sequence and a body, and PacketEncoder wraps it in a request PacketHeader.
 * The responseFrame helper assembles a server response by hand for PacketDecoder to unpack. The
 * tests cover a request round trip, decoding a response, gzip inflation of a packet body, dropping
 * frames with a bad checksum or an unknown header type, and rejecting a length field that runs
 * past the frame.
 */
package com.lorrenia.framework.smgateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lorrenia.framework.smgateway.codec.PacketDecoder;
import com.lorrenia.framework.smgateway.codec.PacketEncoder;
import com.lorrenia.framework.smgateway.k.ChecksumUtils;
import com.lorrenia.framework.smgateway.k.IntCodec;
import com.lorrenia.framework.smgateway.protocol.GatewayPacket;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;
import com.lorrenia.framework.smgateway.protocol.RequestProtocol;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayCodecTest {

    /**
     * The length is set to body.length so the serialized packet is consistent; the overrun test
     * breaks this afterwards by patching the bytes.
     */
    private static GatewayPacket packet(int methodId, int sequence, byte[] body) {
        GatewayPacket packet = GatewayPacket.empty();
        packet.reservedF = methodId;
        packet.reservedH = sequence;
        packet.body = body;
        packet.length = body.length;
        return packet;
    }

    /**
     * A response frame as the server sends it: uid, methodId, sequence, retCode, length, body,
     * checksum over all the rest.
     */
    private static PacketHeader responseFrame(int methodId, int sequence, int retCode, byte[] body, int checksumDelta) {
        // The uid is fixed at 42 here, the same value the request test gives the encoder.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(IntCodec.longToBytes(42L));
        out.writeBytes(IntCodec.intToBytes(methodId));
        out.writeBytes(IntCodec.intToBytes(sequence));
        out.writeBytes(IntCodec.intToBytes(retCode));
        out.writeBytes(IntCodec.intToBytes(body.length));
        out.writeBytes(body);
        // The checksum is Adler-32 over every byte written so far, narrowed to int, plus
        // checksumDelta. A delta of 0 gives a valid frame, and a delta of 1 gives one the decoder
        // must drop.
        int checksum = (int) ChecksumUtils.adler32(out.toByteArray()) + checksumDelta;
        out.writeBytes(IntCodec.intToBytes(checksum));
        PacketHeader header = PacketHeader.create();
        // reservedB carries the frame type: the encoder test expects 1 for requests, these frames
        // use 2, and the drop test sets 9 as a type the decoder does not know.
        header.reservedB = 2;
        header.reservedD = out.toByteArray();
        // reservedC must equal the payload length, the same relation the encoder test asserts for
        // its own output.
        header.reservedC = header.reservedD.length;
        return header;
    }

    @Test
    public void aRequestFrameRoundTripsThroughTheEncoder() {
        byte[] login = GatewayProto.LoginRequest.newBuilder().setUid(42L).setToken("t").setClientType(2).build().toByteArray();

        // The uid passed to the encoder is the one the parsed request must carry.
        PacketHeader header = new PacketEncoder(42L).encode(packet(16777474, 7, login));

        assertEquals(1, header.reservedB);
        assertEquals(header.reservedD.length, header.reservedC);
        RequestProtocol request = new RequestProtocol().parseFields(header.reservedD);
        assertEquals(42L, request.uid);
        assertEquals(16777474, request.methodId);
        assertEquals(7, request.sequence);
        // The checksum is verified two ways, recomputed from the parsed fields and from the raw
        // frame bytes, so both paths must agree with the stored value.
        assertEquals(request.computeChecksum(), request.checksum);
        assertEquals(request.checksumOf(header.reservedD), request.checksum);
        // The request body is itself a serialized GatewayPacket, so the login bytes sit one level
        // deeper inside it.
        GatewayPacket inner = GatewayPacket.empty().parse(request.body);
        assertArrayEquals(login, inner.body);
    }

    @Test
    public void aResponseFrameDecodesToItsPacket() throws Exception {
        GatewayPacket sent = packet(0, 0, GatewayProto.LoginResponse.newBuilder().setSession("s-1").build().toByteArray());

        // The inner packet has method id 0 and sequence 0. The expected 16777474 and 7 therefore
        // have to come from the outer frame, not from the inner packet.
        GatewayPacket received = new PacketDecoder().decode(responseFrame(16777474, 7, 0, sent.toBytes(), 0));

        // reservedE is expected to equal the frame type 2, and reservedG the retCode 0.
        assertEquals(2, received.reservedE);
        assertEquals(16777474, received.reservedF);
        assertEquals(0, received.reservedG);
        assertEquals(7, received.reservedH);
        assertEquals("s-1", GatewayProto.LoginResponse.parseFrom(received.body).getSession());
    }

    @Test
    public void aGzippedBodyIsInflated() throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("hello".getBytes("UTF-8"));
        }
        GatewayPacket wire = packet(0, 0, zipped.toByteArray());
        // compressFlag 1 makes parse gunzip the body. The parsed length is then 5, the size of
        // "hello", not the compressed size.
        wire.compressFlag = 1;

        GatewayPacket parsed = GatewayPacket.empty().parse(wire.toBytes());

        assertEquals("hello", new String(parsed.body, "UTF-8"));
        assertEquals(5, parsed.length);
    }

    @Test
    public void framesWithABadChecksumOrAnUnknownTypeAreDropped() {
        byte[] body = packet(0, 0, new byte[]{1, 2, 3}).toBytes();
        // A checksum that is off by one yields null rather than an exception.
        assertNull(new PacketDecoder().decode(responseFrame(5, 1, 0, body, 1)));

        PacketHeader unknown = responseFrame(5, 1, 0, body, 0);
        unknown.reservedB = 9;
        assertNull(new PacketDecoder().decode(unknown));
    }

    @Test
    public void aLengthPastTheEndOfTheFrameIsRejected() {
        GatewayPacket wire = packet(0, 0, new byte[]{1, 2, 3});
        byte[] bytes = wire.toBytes();
        // Byte 11 falls in the length field of the serialized packet. Writing 100 there claims far
        // more bytes than the three that follow, so parse indexes past the end of the array.
        bytes[11] = 100;

        assertThrows(IndexOutOfBoundsException.class, () -> GatewayPacket.empty().parse(bytes));
    }
}
