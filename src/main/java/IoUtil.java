import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class IoUtil
{
  
  public static byte[] readFully(DataInputStream in, int length) throws IOException {
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return bytes;
  }
  
  /**
   * Writes the value big-endian: high byte first, then low byte.
   */
  public static short writeShort(byte[] buffer, int offset, short value) {
    buffer[offset] = (byte)(value >> 8);
    buffer[(offset + 1)] = (byte)value;
    return value;
  }
  
  /**
   * Reads "key:value" lines, trimming each line before the split, so the key can't start with
   * spaces and the value can't end with them. A line without ':' throws and is dropped, and the
   * loop goes on reading. Text after the last newline is dropped. A missing resource leaves the
   * table unchanged.
   */
  public static void loadProperties(Hashtable table, String path) {
    InputStream in;
    if((in = table.getClass().getResourceAsStream(path)) == null)
      return;
    InputStreamReader reader = new InputStreamReader(in);
    StringBuffer line = new StringBuffer();
    while(true)
      try
      {
        int c;
        while((c = reader.read()) != -1) {
          if(c == '\n') {
            String text;
            int colon;
            table.put((text = line.toString().trim()).substring(0, colon = text.indexOf(':')), text.substring(colon + 1));
            line.setLength(0);
          } else {
            line.append((char)c);
          }
        }
        try { reader.close(); } catch(IOException e) {}
        return;
      } catch(Exception e) { line.setLength(0); }
  }
}
