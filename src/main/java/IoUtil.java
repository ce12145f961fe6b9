import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class IoUtil
{
  
  public static byte[] readFully(DataInputStream paramDataInputStream, int paramInt) throws IOException {
    byte[] arrayOfByte = new byte[paramInt];
    paramDataInputStream.readFully(arrayOfByte);
    return arrayOfByte;
  }
  
  /**
   * Writes the value big-endian: high byte first, then low byte.
   */
  public static short writeShort(byte[] paramArrayOfByte, int paramInt, short paramShort) {
    paramArrayOfByte[paramInt] = (byte)(paramShort >> 8);
    paramArrayOfByte[(paramInt + 1)] = (byte)paramShort;
    return paramShort;
  }
  
  /**
   * Reads "key:value" lines, trimming each line before the split, so the key can't start with
   * spaces and the value can't end with them. A line without ':' throws and is dropped, and the
   * loop goes on reading. Text after the last newline is dropped. A missing resource leaves the
   * table unchanged.
   */
  public static void loadProperties(Hashtable paramHashtable, String paramString) {
    InputStream localInputStream;
    if((localInputStream = paramHashtable.getClass().getResourceAsStream(paramString)) == null)
      return;
    InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
    StringBuffer localStringBuffer = new StringBuffer();
    while(true)
      try
      {
        int i;
        while((i = localInputStreamReader.read()) != -1) {
          if(i == 10) {
            String str;
            int j;
            paramHashtable.put((str = localStringBuffer.toString().trim()).substring(0, j = str.indexOf(58)), str.substring(j + 1));
            localStringBuffer.setLength(0);
          } else {
            localStringBuffer.append((char)i);
          }
        }
        try { localInputStreamReader.close(); } catch(IOException localIOException) {}
        return;
      } catch(Exception localException) { localStringBuffer.setLength(0); }
  }
}
