import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameFont
{
  private Font font;
  private int color;
  private int ascent;
  private boolean shadow;
  private int yOffset;
  private int height;
  private int charSpacing;
  private Sprite glyphSheet;
  private int glyphCount;
  private int[] charCodes;
  private int[] charIndex;
  private short[] glyphOffsetX;
  private short[] glyphOffsetY;
  private byte[] glyphWidth;
  private byte[] glyphHeight;
  private byte[] glyphBearingX;
  private byte[] glyphBearingY;
  private byte[] glyphAdvance;
  private byte[] extraBearing;
  private byte[] extraAdvance;
  
  static {
    "čČžŽůŮřŘéÉàÀóÓçÇãÃáÁúÚíÍñÑâÂêÊîÎôÔûÛöÖèÈòÒüÜäÄõÕùÙìÌ".toCharArray();
  }
  
  /**
   * A value whose top 24 bits are all ones describes a system font: bits 16–39 hold the color,
   * 12–15 the extra y offset, 8–11 the extra height, and 0x80 enables the shadow. Any other value
   * holds two resource ids (high and low 32 bits) for a bitmap glyph font.
   */
  public GameFont(long paramLong) {
    if((paramLong & ~0xFFFFFFFFFFL) == -1099511627776L) {
      Font localFont = Font.getFont((int)(paramLong & 0x60), (int)(paramLong & 0x7), (int)(paramLong & 0x18));
      int i = (int)((paramLong & 0xFFFFFF0000L) >> 16);
      int j = (int)((paramLong & 0xF000) >> 12);
      int k = (int)((paramLong & 0xF00) >> 8);
      boolean bool = (paramLong & 0x80) != 0L;
      this.font = localFont;
      this.color = i;
      this.yOffset = j;
      this.shadow = bool;
      this.height = (localFont.getHeight() + k + j);
      this.ascent = (localFont.getBaselinePosition() + j);
      localFont.charWidth('W');
    } else {
      int m = (int)(paramLong >>> 32);
      int n = (int)paramLong;
      loadGlyphs(m, n);
    }
  }
  
  /**
   * Reads the glyph header and tables. It then merges the two sorted char lists into charCodes.
   * charIndex is positive (index+1) for drawn glyphs and negative (-n-1) for advance-only chars.
   * Any error leaves the font partly built.
   */
  private void loadGlyphs(int paramInt1, int paramInt2) {
    try {
      this.glyphSheet = new Sprite(ResourceLoader.loadResource(paramInt1));
      DataInputStream localDataInputStream;
      (localDataInputStream = new DataInputStream(Strings.openStream(paramInt2))).readUnsignedByte();
      localDataInputStream.readUnsignedByte();
      localDataInputStream.readUnsignedByte();
      localDataInputStream.readUnsignedByte();
      this.ascent = localDataInputStream.readUnsignedByte();
      this.height = localDataInputStream.readUnsignedByte();
      this.charSpacing = localDataInputStream.readByte();
      localDataInputStream.readByte();
      int i = localDataInputStream.readUnsignedShort();
      int j = localDataInputStream.readUnsignedShort();
      this.glyphCount = (i + j);
      this.charCodes = new int[this.glyphCount];
      this.charIndex = new int[this.glyphCount];
      this.glyphOffsetX = new short[i];
      this.glyphOffsetY = new short[i];
      this.glyphWidth = new byte[i];
      this.glyphHeight = new byte[i];
      this.glyphBearingX = new byte[i];
      this.glyphBearingY = new byte[i];
      this.glyphAdvance = new byte[i];
      this.extraBearing = new byte[j];
      this.extraAdvance = new byte[j];
      char[] arrayOfChar1 = localDataInputStream.readUTF().toCharArray();
      for(int k = 0; k < i; k++) {
        this.glyphOffsetX[k] = localDataInputStream.readShort();
        this.glyphOffsetY[k] = localDataInputStream.readShort();
        this.glyphWidth[k] = localDataInputStream.readByte();
        this.glyphHeight[k] = localDataInputStream.readByte();
        this.glyphBearingX[k] = localDataInputStream.readByte();
        this.glyphBearingY[k] = localDataInputStream.readByte();
        this.glyphAdvance[k] = localDataInputStream.readByte();
        localDataInputStream.readByte();
      }
      char[] arrayOfChar2 = localDataInputStream.readUTF().toCharArray();
      for(int k = 0; k < j; k++) {
        this.extraBearing[k] = localDataInputStream.readByte();
        this.extraAdvance[k] = localDataInputStream.readByte();
      }
      localDataInputStream.close();
      int k = 0;
      int m = 0;
      int n = 0;
      while(k < this.glyphCount) {
        // Both char lists must be sorted ascending for the merge to stay sorted for the binary
        // search.
        if((n == j) || ((m < i) && (arrayOfChar1[m] < arrayOfChar2[n]))) {
          this.charIndex[k] = (m + 1);
          this.charCodes[(k++)] = arrayOfChar1[(m++)];
        } else {
          this.charIndex[k] = (-n - 1);
          this.charCodes[(k++)] = arrayOfChar2[(n++)];
        }
      }
    } catch(Exception localException) {}
  }
  
  /**
   * Returns 0 for characters not in the font, and those draw and measure as zero width.
   */
  private int findCharIndex(char paramChar) {
    int i;
    if((i = MathUtil.indexOfSorted(this.charCodes, paramChar, -1, this.glyphCount - 1)) >= 0) {
      return this.charIndex[i];
    }
    return 0;
  }
  
  public final int getHeight() {
    return this.height;
  }
  
  /**
   * '\001' is zero width and '\002' is one pixel wide. These act as invisible and thin-space
   * markers in bitmap fonts.
   */
  private int charAdvance(char paramChar) {
    if(this.font != null)
      return this.font.charWidth(paramChar);
    if(paramChar == '\001')
      return 0;
    if(paramChar == '\002')
      return 1;
    int i = 0;
    int j;
    if((j = findCharIndex(paramChar)) > 0)
      i = this.glyphAdvance[(j - 1)] + this.charSpacing;
    else if(j < 0) {
      i = this.extraAdvance[(-1 - j)];
    }
    return i;
  }
  
  private int measureChars(char[] paramArrayOfChar, int paramInt1, int paramInt2) {
    int i = 0;
    for(int j = paramInt1 + paramInt2; paramInt1 < j; paramInt1++)
      i += charAdvance(paramArrayOfChar[paramInt1]);
    return i;
  }
  
  public final void drawString(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3) {
    drawChars(paramGraphics, paramString.toCharArray(), 0, paramString.length(), paramInt1, paramInt2, paramGraphics.getClipX(), paramGraphics.getClipY(), paramGraphics.getClipWidth(), paramGraphics.getClipHeight(), paramInt3);
  }
  
  /**
   * Anchor bits follow Graphics: 1 is HCENTER, 8 is RIGHT, 2 is VCENTER, 0x20 is BOTTOM and 0x40
   * is BASELINE. The text is always drawn top-left after the shift. The clip is saved and restored
   * around the call, even on error.
   */
  public final void drawChars(Graphics paramGraphics, char[] paramArrayOfChar, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9) {
    ClipStack.pushClip(paramGraphics);
    try {
      paramInt4 += this.yOffset;
      int i;
      if(this.font != null) {
        i = measureChars(paramArrayOfChar, paramInt1, paramInt2);
        if((paramInt9 & 0x1) > 0)
          paramInt3 -= (i >> 1);
        else if((paramInt9 & 0x8) > 0) {
          paramInt3 -= i;
        }
        if((paramInt9 & 0x20) > 0)
          paramInt4 -= this.height;
        if((paramInt9 & 0x40) > 0)
          paramInt4 -= this.ascent;
        else if((paramInt9 & 0x2) > 0) {
          paramInt4 -= (this.height >> 1);
        }
        paramGraphics.setFont(this.font);
        if(this.shadow) {
          i = paramGraphics.getColor();
          paramGraphics.setColor(0);
          paramGraphics.drawChars(paramArrayOfChar, paramInt1, paramInt2, paramInt3 + 1, paramInt4 + 1, 20);
          paramGraphics.setColor(i);
        }
        if(this.color != 16777214) {
          paramGraphics.setColor(this.color);
        }
        paramGraphics.drawChars(paramArrayOfChar, paramInt1, paramInt2, paramInt3, paramInt4, 20);
      } else {
        i = measureChars(paramArrayOfChar, paramInt1, paramInt2);
        if((paramInt9 & 0x1) != 0)
          paramInt3 -= (i >> 1);
        else if((paramInt9 & 0x8) != 0) {
          paramInt3 -= i;
        }
        if((paramInt9 & 0x20) != 0)
          paramInt4 -= this.height;
        else if((paramInt9 & 0x40) != 0)
          paramInt4 -= this.ascent;
        else if((paramInt9 & 0x2) > 0) {
          paramInt4 -= (this.height >> 1);
        }
        for(int j = paramInt1 + paramInt2; paramInt1 < j; paramInt1++) {
          if(paramArrayOfChar[paramInt1] == '\001')
            continue;
          if(paramArrayOfChar[paramInt1] == '\002') {
            paramInt3++;
          } else {
            int k;
            if((k = findCharIndex(paramArrayOfChar[paramInt1])) > 0) {
              k--;
              byte b1 = this.glyphWidth[k];
              byte b2 = this.glyphHeight[k];
              byte b3 = this.glyphBearingX[k];
              byte b4 = this.glyphBearingY[k];
              byte b5 = this.glyphAdvance[k];
              int n = paramInt3 + b3;
              int i1 = paramInt4 + b4;
              // Clips each glyph to the intersection of its own box and the given clip rectangle.
              // A negative clip width or height means unbounded. Glyphs with nothing visible are
              // skipped, but still advance the pen.
              int i2 = Math.max(n, paramInt5);
              int i3 = Math.max(i1, paramInt6);
              int i4 = (paramInt7 < 0 ? n + b1 : Math.min(n + b1, paramInt5 + paramInt7)) - i2;
              int i5 = (paramInt8 < 0 ? i1 + b2 : Math.min(i1 + b2, paramInt6 + paramInt8)) - i3;
              if((i4 > 0) && (i5 > 0)) {
                paramGraphics.setClip(i2, i3, i4, i5);
                this.glyphSheet.draw(paramGraphics, paramInt3 + b3 - this.glyphOffsetX[k], paramInt4 + b4 - this.glyphOffsetY[k]);
              }
              paramInt3 += (b5 + this.charSpacing);
            } else if(k < 0) {
              paramInt3 += this.extraAdvance[(-1 - k)];
            }
          }
        }
      }
    }
    catch(Exception localException) {}
    ClipStack.popClip(paramGraphics);
  }

  /**
   * Returns the chars followed by line starts, lengths and pixel widths, each packed one value per
   * char, so values must stay below 65536. Lines break at the last space before the width; a
   * single word too long for one line is hard-broken.
   */
  public final char[][] wrapText(String paramString, int paramInt) {
    int i = 0;
    int j = 0;
    int k = 0;
    int m = 0;
    int n = paramString.length();
    StringBuffer localStringBuffer1 = new StringBuffer(200);
    StringBuffer localStringBuffer2 = new StringBuffer(200);
    StringBuffer localStringBuffer3 = new StringBuffer(200);
    char[] arrayOfChar = paramString.toCharArray();
    while(i < n) {
      char c;
      switch (c = arrayOfChar[i]) {
        case '\003':
        case '\013':
        case '\f':
          // Control chars 3, 11 and 12 are skipped at the start of a line. Elsewhere they fall
          // through and act as break points like a space.
          if(j == 0) {
            i++;
            continue;
          }
        case ' ':
          m = i;
          break;
        case '\n':
          localStringBuffer1.append((char)k);
          localStringBuffer2.append((char)(i - k));
          localStringBuffer3.append((char)j);
          j = 0;
          i++;
          m = k = i;
          continue;
      }
      int i1 = j;
      if((j += charAdvance(c)) >= paramInt) {
        localStringBuffer1.append((char)k);
        localStringBuffer3.append((char)(k == m ? i1 : measureChars(arrayOfChar, k, m - k)));
        if(k == m) {
          localStringBuffer2.append((char)(i - k));
          m = i;
          j = charAdvance(c);
        } else {
          localStringBuffer2.append((char)(m - k));
          if(arrayOfChar[m] == ' ')
            m++;
          j = measureChars(arrayOfChar, m, i + 1 - m);
        }
        k = m;
      }
      i++;
    }
    if(n - k > 0) {
      localStringBuffer1.append((char)k);
      localStringBuffer2.append((char)(n - k));
      localStringBuffer3.append((char)measureChars(arrayOfChar, k, n - k));
    }
    return new char[][] { arrayOfChar, localStringBuffer1.toString().toCharArray(), localStringBuffer2.toString().toCharArray(), localStringBuffer3.toString().toCharArray() };
  }
}
