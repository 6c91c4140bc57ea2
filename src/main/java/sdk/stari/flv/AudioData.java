/*
 * Pairs an FLV audio tag header with its body bytes. decode lets the header consume the front of
 * the array and copies the rest into the body, and encode joins the two back together.
 */
package sdk.stari.flv;

import java.io.IOException;
import java.util.Arrays;

public class AudioData {
    private AudioDataHeader _header;
    private byte[] _body;

    public AudioData() {
    }

    public AudioData(AudioDataHeader header, byte[] body) {
        _header = header;
        _body = body;
    }

    public AudioDataHeader getHeader() {
        return _header;
    }

    public void setHeader(AudioDataHeader header) {
        _header = header;
    }

    public byte[] getBody() {
        return _body;
    }

    public void setBody(byte[] body) {
        _body = body;
    }

    public void decode(byte[] data) throws IOException {
        // A header must be set first, because the default constructor leaves it null and decode
        // would then throw NullPointerException. For a 10-byte array whose header decode returns
        // 2, the body becomes the 8 bytes starting at index 2. An offset equal to the length gives
        // an empty body.
        int offset = _header.decode(data);
        if (offset > data.length) {
            throw new IOException();
        }
        _body = Arrays.copyOfRange(data, offset, data.length);
    }

    public byte[] encode() {
        // Returns null rather than throwing when either part is missing.
        if (_header == null || _body == null) {
            return null;
        }
        byte[] header = _header.encode();
        byte[] dst = new byte[header.length + _body.length];
        System.arraycopy(header, 0, dst, 0, header.length);
        System.arraycopy(_body, 0, dst, header.length, _body.length);
        return dst;
    }
}
