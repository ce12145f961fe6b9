/**
 * Bit vector in a byte array: bytes 0..1 hold the bit count (big-endian), bytes 2..3 a stored
 * count, and bit i is bit (i & 7) of byte 4 + (i >> 3).
 */
final class Bits {
    static int length(byte[] v) {
        return ((v[0] & 0xFF) << 8) | (v[1] & 0xFF);
    }

    static boolean isSet(byte[] v, int i) {
        // A bit outside 0..length-1, negative included, reads as clear; bit 10 is bit 2 of byte 5.
        return i >= 0 && i < length(v) && (v[4 + (i >> 3)] & (1 << (i & 7))) != 0;
    }

    /** Counts the set bits, whatever the stored count says. */
    static int countSet(byte[] v) {
        int n = 0;
        for (int i = length(v) - 1; i >= 0; i--) {
            if (isSet(v, i)) {
                n++;
            }
        }
        return n;
    }
}
