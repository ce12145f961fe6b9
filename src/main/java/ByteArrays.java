/**
 * Swaps or overlays a run of bytes at fixed offset 41 in the first array, so that array needs at
 * least 41 plus the second array's length bytes.
 */
public final class ByteArrays
{
  
  public static void swapRegion(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
    for(int i = 0; i < paramArrayOfByte2.length; i++) {
      byte b = paramArrayOfByte1[i + 41];
      paramArrayOfByte1[i + 41] = paramArrayOfByte2[i];
      paramArrayOfByte2[i] = b;
    }
  }
  
  public static byte[] combineBytes(byte[] base, byte[] overlay) {
    byte[] result = new byte[base.length];
    System.arraycopy(base, 0, result, 0, base.length);
    System.arraycopy(overlay, 0, result, 41, overlay.length);
    return result;
  }
}
