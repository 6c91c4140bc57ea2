/*
 * Wraps a native sample object through a long handle, created with a length size that defaults to
 * 4. NAL units are appended with put and read back by index with get, and encode and decode turn
 * the whole sample into bytes and back. The handle must be freed once, by either release or
 * finalize.
 */
package sdk.stari.avc;

import java.io.IOException;

public class Sample {
    public static final int     DEFAULT_LENGTH_SIZE = 4;

    private JNISample   _sample;
    private long        _context;

    public Sample() {
        this(DEFAULT_LENGTH_SIZE);
    }

    public Sample(int lengthSize) {
        _sample     = new JNISample();
        _context    = _sample.create(lengthSize);
    }

    public void release() {
        _sample.release(_context);
        _sample     = null;
        _context    = 0;
    }

    public int count() {
        return _sample.count(_context);
    }

    public void clear() {
        _sample.clear(_context);
    }

    public void put(Nalu nalu) {
        // Only the unit's bytes are passed, so its start-of-access-unit flag is dropped.
        _sample.put(_context, nalu.data());
    }

    public Nalu get(int index) {
        // Units returned here always carry a false start-of-access-unit flag, because only bytes
        // come back from the native side. A null array gives null.
        byte data[] = _sample.get(_context, index);
        if (data == null) {
            return null;
        }
        return new Nalu(data);
    }

    public byte[] encode() {
        return _sample.encode(_context);
    }

    public int decode(byte[] data) throws IOException {
        int res = _sample.decode(_context, data);
        if (res < 0) {
            throw new IOException();
        }
        return res;
    }

    @Override
    public void finalize() throws Throwable {
        if (_sample != null) {
            _sample.release(_context);
            _sample     = null;
            _context    = 0;
        }

        super.finalize();
    }
}
