public final class ByteArrays
{
  
  /**
   * Swaps the bytes of the second array with the bytes of the first array starting at offset 41.
   * The first array must be at least 41 plus the length of the second.
   */
  public static void swapRegion(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
    for(int i = 0; i < paramArrayOfByte2.length; i++) {
      byte b = paramArrayOfByte1[i + 41];
      paramArrayOfByte1[i + 41] = paramArrayOfByte2[i];
      paramArrayOfByte2[i] = b;
    }
  }
  
  /**
   * Copies the first array and overlays the second at offset 41. The result keeps the first
   * array's length, so any bytes of the second array past that length overflow.
   */
  public static byte[] combineBytes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
    byte[] arrayOfByte = new byte[paramArrayOfByte1.length];
    System.arraycopy(paramArrayOfByte1, 0, arrayOfByte, 0, paramArrayOfByte1.length);
    System.arraycopy(paramArrayOfByte2, 0, arrayOfByte, 41, paramArrayOfByte2.length);
    return arrayOfByte;
  }
}
