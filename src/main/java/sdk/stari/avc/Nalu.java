/*
 * Holds one NAL unit's bytes and a start-of-access-unit flag, and reads the header fields from the
 * first byte.
 */
package sdk.stari.avc;

public class Nalu {
    private byte[]  _data;
    private boolean _startOfAccessUnit;

    public Nalu(byte[] data) {
        this(data, false);
    }

    public Nalu(byte[] data, boolean startOfAccessUnit) {
        _data               = data;
        _startOfAccessUnit  = startOfAccessUnit;
    }

    public int referenceIndicator() {
        // Reads bits 5 and 6 of the first byte. For 0x67, 0x67 >> 5 is 3, and the mask keeps the
        // result in 0 to 3 even when a negative byte sign-extends.
        return (_data[0] >> 5) & 0x3;
    }

    public int type() {
        // Takes the low five bits for comparison with NaluType, so 0x67 & 0x1F gives 7. An empty
        // array throws ArrayIndexOutOfBoundsException here and in referenceIndicator.
        return _data[0] & 0x1F;
    }

    public byte[] data() {
        return _data;
    }

    public boolean startOfAccessUnit() {
        return _startOfAccessUnit;
    }
}
