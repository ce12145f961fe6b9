public final class ResourceLoader
{
  
  /**
   * Ids whose bits 0x1F000000 equal 0x06000000 and whose bits 0xFF0000 are zero are composite. The
   * base comes from Strings.indexTable[index], and the data at Strings.indexTable[index+2], if
   * present, is overlaid at offset 41.
   */
  public static byte[] loadResource(int id) {
    if(((id & 0x1F000000) == 100663296)) {
      int index = id & 0x7FFF;
      if(((id & 0xFF0000) == 0)) {
        byte[] base = loadResource(Strings.indexTable[index]);
        byte[] overlay = Strings.readBytes(Strings.indexTable[(index + 2)]);
        return overlay == null ? base : ByteArrays.combineBytes(base, overlay);
      }
    }
    return Strings.readBytes(id);
  }
}
