/**
 * Bit masks for menu rows: row i of a menu is shown when bit i of its flags is set.
 */
final class KeyTable {
    static final int[] masks = new int[32];

    static {
        for (int i = 0; i < 32; i++) {
            // masks[31] is 1 << 31, which is negative as an int.
            masks[i] = 1 << i;
        }
    }

    /** Bit i is set when flags[i] is true. */
    static int toMask(boolean[] flags) {
        int mask = 0;
        for (int i = 0; i < flags.length && i < 32; i++) {
            if (flags[i]) {
                mask |= masks[i];
            }
        }
        return mask;
    }

    /** The first n bits set; all 32 when n is 32 or more. */
    static int fullMask(int n) {
        // Java takes shift counts mod 32, so 1 << 32 would be 1; fullMask(3) is 7.
        return n >= 32 ? -1 : (1 << n) - 1;
    }
}
