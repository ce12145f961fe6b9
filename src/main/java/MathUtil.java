import java.util.Random;

public final class MathUtil {
    private static Random random = new Random(System.currentTimeMillis());

    public static int randomRange(int min, int max) {
        // Result is in [min, max); the divisor is one more than the quotient so the offset stays
        // below max - min. Requires max > min.
        return min + ((random.nextInt() >>> 1) / ((Integer.MAX_VALUE) / (max - min) + 1));
    }

    /**
     * Binary search for key in arr[0..last]; a negative last searches the whole array. Returns -1
     * when not found; arr must be ascending.
     */
    public static int indexOfSorted(int[] arr, int key, int unused, int last) {
        if (last < 0) {
            last = arr.length - 1;
        }
        int lo = 0;
        do {
            if (lo > last) {
                break;
            }
            int mid = lo + last >> 1;
            int midValue = arr[mid];
            if (key < midValue) {
                last = mid - 1;
            } else if (key > midValue) {
                lo = mid + 1;
            } else {
                return mid;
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
