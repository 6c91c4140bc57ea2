/*
 * Wraps a native byte-stream object reached through a long handle. The constructor gets the handle
 * from JNIByteStream.create, and every method passes it to the native side along with its own
 * arguments. Nalu objects go in with put and come back with pop or peek, while encode and decode
 * handle whole byte arrays. After release the wrapper field is null, so any later call, including
 * a second release, throws NullPointerException.
 */
package sdk.stari.avc;

public class ByteStream {
    private JNIByteStream   _byteStream;
    private long            _context;

    public ByteStream() {
        _byteStream = new JNIByteStream();
        _context    = _byteStream.create();
    }

    public void release() {
        _byteStream.release(_context);
        _byteStream = null;
        _context    = 0;
    }

    public int count() {
        return _byteStream.count(_context);
    }

    public void clear() {
        _byteStream.clear(_context);
    }

    /**
     * Passes the unit's array and its start-of-access-unit flag; a null Nalu throws
     * NullPointerException before the native call is made.
     */
    public void put(Nalu nalu) {
        _byteStream.put(_context, nalu.data(), nalu.startOfAccessUnit());
    }

    public Nalu pop() {
        // The one-element array is an out-parameter that the native pop fills with the
        // start-of-access-unit flag. A null data array gives a null result, so callers must check
        // for it.
        boolean startCode[] = new boolean[1];
        byte data[]         = _byteStream.pop(_context, startCode);
        if (data == null) {
            return null;
        }
        return new Nalu(data, startCode[0]);
    }

    public Nalu peek() {
        boolean startCode[] = new boolean[1];
        byte data[]         = _byteStream.peek(_context, startCode);
        if (data == null) {
            return null;
        }
        return new Nalu(data, startCode[0]);
    }

    public byte[] encode() {
        return _byteStream.encode(_context);
    }

    public int decode(byte[] data, boolean startOfAccessUnit) {
        return _byteStream.decode(_context, data, startOfAccessUnit);
    }

    @Override
    public void finalize() throws Throwable {
        // The null check stops finalize from freeing a handle that an explicit release already
        // freed.
        if (_byteStream != null) {
            _byteStream.release(_context);
            _byteStream = null;
            _context    = 0;
        }

        super.finalize();
    }
}
