import java.util.Random;

public final class MathUtil {
    private static Random random = new Random(System.currentTimeMillis());

    public static int randomRange(int min, int max) {
        // Result is in [min, max); the divisor is one more than the quotient so the offset stays
        // below max - min. Requires max > min.
        return min + ((random.nextInt() >>> 1) / ((Integer.MAX_VALUE) / (max - min) + 1));
    }

    /**
     * Binary search for i in arr[0..k]; a negative k searches the whole array. Returns -1 when not
     * found; arr must be ascending.
     */
    public static int indexOfSorted(int[] arr, int i, int j, int k) {
        if (k < 0) {
            k = arr.length - 1;
        }
        int l = 0;
        do {
            if (l > k) {
                break;
            }
            int i1 = l + k >> 1;
            int j1 = arr[i1];
            if (i < j1) {
                k = i1 - 1;
            } else if (i > j1) {
                l = i1 + 1;
            } else {
                return i1;
            }
        } while (true);
        return -1;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }
}
