public final class ResourceLoader
{
  
  /**
   * Ids whose bits 0x1F000000 equal 0x06000000 and whose bits 0xFF0000 are zero are composite. The
   * base comes from Strings.indexTable[i], and the data at Strings.indexTable[i+2], if present, is
   * overlaid at offset 41.
   */
  public static byte[] loadResource(int paramInt) {
    if(((paramInt & 0x1F000000) == 100663296)) {
      int i = paramInt & 0x7FFF;
      if(((paramInt & 0xFF0000) == 0)) {
        byte[] arrayOfByte1 = loadResource(Strings.indexTable[i]);
        byte[] arrayOfByte2 = Strings.readBytes(Strings.indexTable[(i + 2)]);
        return arrayOfByte2 == null ? arrayOfByte1 : ByteArrays.combineBytes(arrayOfByte1, arrayOfByte2);
      }
    }
    return Strings.readBytes(paramInt);
  }
}
