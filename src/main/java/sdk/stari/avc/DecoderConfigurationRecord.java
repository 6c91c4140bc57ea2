/*
 * Holds an AVC decoder configuration record in a native object reached through a long handle. It
 * exposes the record's header fields, its SPS and PPS lists, and conversion to and from bytes.
 * Every accessor passes the handle to JNIDecoderConfigurationRecord, so the only Java-side state
 * is the wrapper and the handle. SPS and PPS entries are added one array at a time with putSPS and
 * putPPS, counted with getSPSCount and getPPSCount, read by index and emptied with clearSPS and
 * clearPPS. After release the wrapper field is null, so any further call throws
 * NullPointerException.
 */
package sdk.stari.avc;

import java.io.IOException;

public class DecoderConfigurationRecord {
    private JNIDecoderConfigurationRecord   _record;
    private long                            _context;

    public DecoderConfigurationRecord() {
        _record     = new JNIDecoderConfigurationRecord();
        _context    = _record.create();
    }

    public void release() {
        _record.release(_context);
        _record     = null;
        _context    = 0;
    }

    public int getConfigurationVersion() {
        return _record.getConfigurationVersion(_context);
    }

    public void setConfigurationVersion(int configurationVersion) {
        _record.setConfigurationVersion(_context, configurationVersion);
    }

    public int getProfileIndicator() {
        return _record.getProfileIndicator(_context);
    }

    public void setProfileIndicator(int profileIndicator) {
        _record.setProfileIndicator(_context, profileIndicator);
    }

    public int getProfileCompatibility() {
        return _record.getProfileCompatibility(_context);
    }

    public void setProfileCompatibility(int profileCompatibility) {
        _record.setProfileCompatibility(_context, profileCompatibility);
    }

    public int getLevelIndicator() {
        return _record.getLevelIndicator(_context);
    }

    public void setLevelIndicator(int levelIndicator) {
        _record.setLevelIndicator(_context, levelIndicator);
    }

    public int getLengthSize() {
        return _record.getLengthSize(_context);
    }

    public void setLengthSize(int lengthSize) {
        _record.setLengthSize(_context, lengthSize);
    }

    public int getSPSCount() {
        return _record.getSPSCount(_context);
    }

    public int getPPSCount() {
        return _record.getPPSCount(_context);
    }

    /**
     * Pair this with getSPSCount to walk the list; the native side decides what an out-of-range
     * index returns.
     */
    public byte[] getSPS(int index) {
        return _record.getSPS(_context, index);
    }

    public byte[] getPPS(int index) {
        return _record.getPPS(_context, index);
    }

    public void putSPS(byte[] data) {
        _record.putSPS(_context, data);
    }

    public void putPPS(byte[] data) {
        _record.putPPS(_context, data);
    }

    public void clearSPS() {
        _record.clearSPS(_context);
    }

    public void clearPPS() {
        _record.clearPPS(_context);
    }

    public byte[] encode() {
        return _record.encode(_context);
    }

    public int decode(byte[] data) throws IOException {
        // A negative native result becomes an IOException with no message; any other value is
        // returned unchanged.
        int res = _record.decode(_context, data);
        if (res < 0) {
            throw new IOException();
        }
        return res;
    }

    @Override
    public void finalize() throws Throwable {
        // The null check keeps an object that was already released explicitly from being released
        // a second time.
        if (_record != null) {
            _record.release(_context);
            _record     = null;
            _context    = 0;
        }

        super.finalize();
    }
}
