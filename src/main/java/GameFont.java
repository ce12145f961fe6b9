/*
 * Draws and measures text in one of two modes chosen by the constructor's packed spec: a system
 * font drawn through Graphics, or a bitmap glyph sheet read by loadGlyphs. In bitmap mode each
 * char is found by binary search in the sorted charCodes table, whose charIndex entry points
 * either at a drawn glyph's metrics or at an advance-only entry. charAdvance supplies per-char
 * widths for both modes. drawChars uses those widths for anchoring, and wrapText uses them to
 * split text into lines. The clip is saved before drawing and restored after it, because bitmap
 * drawing narrows it for each glyph.
 */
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
  
  public GameFont(long spec) {
    // The mask keeps bits 40 to 63, and the constant is those 24 bits all set, so that pattern
    // selects a system font. Otherwise the high 32 bits name the glyph image and the low 32 bits
    // name the metrics resource.
    if((spec & ~0xFFFFFFFFFFL) == -1099511627776L) {
      // Face, style and size are the standard Font constants taken straight from bits 5-6, 0-2 and
      // 3-4, so the values can be passed as they are. Color comes from bits 16-39, the y shift
      // from bits 12-15, the extra height from bits 8-11 and the shadow flag from bit 7. For
      // example, low bits 0xFF00001280 give color 0xFF0000, yOffset 1, height = font height + 2 +
      // 1, and a shadow.
      Font systemFont = Font.getFont((int)(spec & 0x60), (int)(spec & 0x7), (int)(spec & 0x18));
      int fontColor = (int)((spec & 0xFFFFFF0000L) >> 16);
      int extraY = (int)((spec & 0xF000) >> 12);
      int extraHeight = (int)((spec & 0xF00) >> 8);
      boolean hasShadow = (spec & 0x80) != 0L;
      this.font = systemFont;
      this.color = fontColor;
      this.yOffset = extraY;
      this.shadow = hasShadow;
      // The y shift also grows the line height, so shifted text still fits its row.
      this.height = (systemFont.getHeight() + extraHeight + extraY);
      this.ascent = (systemFont.getBaselinePosition() + extraY);
      systemFont.charWidth('W');
    } else {
      loadGlyphs((int)(spec >>> 32), (int)spec);
    }
  }
  
  /**
   * Reads the glyph header and tables. It then merges the two sorted char lists into charCodes.
   * charIndex is positive (index+1) for drawn glyphs and negative (-index-1) for advance-only
   * chars. Any error leaves the font partly built.
   */
  private void loadGlyphs(int imageId, int metricsId) {
    try {
      this.glyphSheet = new Sprite(ResourceLoader.loadResource(imageId));
      DataInputStream in;
      (in = new DataInputStream(Strings.openStream(metricsId))).readUnsignedByte();
      in.readUnsignedByte();
      in.readUnsignedByte();
      in.readUnsignedByte();
      this.ascent = in.readUnsignedByte();
      this.height = in.readUnsignedByte();
      this.charSpacing = in.readByte();
      // One signed header byte is read and ignored.
      in.readByte();
      int drawnCount = in.readUnsignedShort();
      int extraCount = in.readUnsignedShort();
      this.glyphCount = (drawnCount + extraCount);
      this.charCodes = new int[this.glyphCount];
      this.charIndex = new int[this.glyphCount];
      this.glyphOffsetX = new short[drawnCount];
      this.glyphOffsetY = new short[drawnCount];
      this.glyphWidth = new byte[drawnCount];
      this.glyphHeight = new byte[drawnCount];
      this.glyphBearingX = new byte[drawnCount];
      this.glyphBearingY = new byte[drawnCount];
      this.glyphAdvance = new byte[drawnCount];
      this.extraBearing = new byte[extraCount];
      this.extraAdvance = new byte[extraCount];
      // The chars of this string line up with the metric records that follow, and must be sorted
      // for the merge below.
      char[] drawnChars = in.readUTF().toCharArray();
      for(int k = 0; k < drawnCount; k++) {
        this.glyphOffsetX[k] = in.readShort();
        this.glyphOffsetY[k] = in.readShort();
        this.glyphWidth[k] = in.readByte();
        this.glyphHeight[k] = in.readByte();
        this.glyphBearingX[k] = in.readByte();
        this.glyphBearingY[k] = in.readByte();
        this.glyphAdvance[k] = in.readByte();
        // Each record has an eighth byte, which is skipped.
        in.readByte();
      }
      char[] extraChars = in.readUTF().toCharArray();
      for(int k = 0; k < extraCount; k++) {
        this.extraBearing[k] = in.readByte();
        this.extraAdvance[k] = in.readByte();
      }
      in.close();
      int k = 0;
      int drawn = 0;
      int extra = 0;
      while(k < this.glyphCount) {
        // Two-way merge that builds one sorted table for binary search. When both lists hold the
        // same char, the advance-only entry is taken first. For example, drawn "AC" and extra " B"
        // give codes ' ', A, B, C with indexes -1, 1, -2, 2.
        if((extra == extraCount) || ((drawn < drawnCount) && (drawnChars[drawn] < extraChars[extra]))) {
          this.charIndex[k] = (drawn + 1);
          this.charCodes[(k++)] = drawnChars[(drawn++)];
        } else {
          this.charIndex[k] = (-extra - 1);
          this.charCodes[(k++)] = extraChars[(extra++)];
        }
      }
    } catch(Exception e) {}
  }
  
  /**
   * Returns 0 for a char that is not in the table, so callers give it no width and draw nothing
   * for it. The lookup covers positions up to glyphCount - 1.
   */
  private int findCharIndex(char c) {
    int pos;
    if((pos = MathUtil.indexOfSorted(this.charCodes, c, -1, this.glyphCount - 1)) >= 0) {
      return this.charIndex[pos];
    }
    return 0;
  }
  
  public final int getHeight() {
    return this.height;
  }
  
  private int charAdvance(char c) {
    if(this.font != null)
      return this.font.charWidth(c);
    // In bitmap mode, \001 is a zero-width marker and \002 a one-pixel space. Drawn glyphs add
    // charSpacing to their advance and advance-only chars do not: advance 5 with spacing 1 gives
    // 6.
    if(c == '\001')
      return 0;
    if(c == '\002')
      return 1;
    int advance = 0;
    int index;
    if((index = findCharIndex(c)) > 0)
      advance = this.glyphAdvance[(index - 1)] + this.charSpacing;
    else if(index < 0) {
      advance = this.extraAdvance[(-1 - index)];
    }
    return advance;
  }
  
  /**
   * Sums the per-char advances from offset over length chars, so length 0 gives 0.
   */
  private int measureChars(char[] chars, int offset, int length) {
    int width = 0;
    for(int end = offset + length; offset < end; offset++)
      width += charAdvance(chars[offset]);
    return width;
  }
  
  public final void drawString(Graphics g, String text, int x, int y, int anchor) {
    drawChars(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
  }
  
  /**
   * Anchoring is applied by hand, and the text is then drawn with a top-left anchor. Any exception
   * is swallowed so that popClip still balances the pushClip.
   */
  public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
    ClipStack.pushClip(g);
    try {
      y += this.yOffset;
      int width;
      if(this.font != null) {
        width = measureChars(chars, offset, length);
        // Half the width is taken for centering: width 41 moves x left by 20.
        if((anchor & Graphics.HCENTER) > 0)
          x -= (width >> 1);
        else if((anchor & Graphics.RIGHT) > 0) {
          x -= width;
        }
        if((anchor & Graphics.BOTTOM) > 0)
          y -= this.height;
        if((anchor & Graphics.BASELINE) > 0)
          y -= this.ascent;
        else if((anchor & Graphics.VCENTER) > 0) {
          y -= (this.height >> 1);
        }
        g.setFont(this.font);
        if(this.shadow) {
          // The width variable is reused to hold the current color, so the color can be restored
          // after the black shadow is drawn one pixel down and to the right.
          width = g.getColor();
          g.setColor(0);
          g.drawChars(chars, offset, length, x + 1, y + 1, 20);
          g.setColor(width);
        }
        // A color of 16777214 keeps whatever color the Graphics already has.
        if(this.color != 16777214) {
          g.setColor(this.color);
        }
        g.drawChars(chars, offset, length, x, y, 20);
      } else {
        width = measureChars(chars, offset, length);
        if((anchor & Graphics.HCENTER) != 0)
          x -= (width >> 1);
        else if((anchor & Graphics.RIGHT) != 0) {
          x -= width;
        }
        if((anchor & Graphics.BOTTOM) != 0)
          y -= this.height;
        else if((anchor & Graphics.BASELINE) != 0)
          y -= this.ascent;
        else if((anchor & Graphics.VCENTER) > 0) {
          y -= (this.height >> 1);
        }
        // In bitmap mode \001 is skipped and \002 moves x one pixel. Chars not in the table
        // neither draw nor advance.
        for(int end = offset + length; offset < end; offset++) {
          if(chars[offset] == '\001')
            continue;
          if(chars[offset] == '\002') {
            x++;
          } else {
            int glyph;
            if((glyph = findCharIndex(chars[offset])) > 0) {
              glyph--;
              byte w = this.glyphWidth[glyph];
              byte h = this.glyphHeight[glyph];
              byte bearingX = this.glyphBearingX[glyph];
              byte bearingY = this.glyphBearingY[glyph];
              byte advance = this.glyphAdvance[glyph];
              int left = x + bearingX;
              int top = y + bearingY;
              // The glyph rectangle is intersected with the caller's clip, and a negative clip
              // width or height removes the right or bottom bound. For example, left 10, w 8 and
              // clip x 12, width 100 give visibleX 12 and visibleWidth 6.
              int visibleX = Math.max(left, clipX);
              int visibleY = Math.max(top, clipY);
              int visibleWidth = (clipWidth < 0 ? left + w : Math.min(left + w, clipX + clipWidth)) - visibleX;
              int visibleHeight = (clipHeight < 0 ? top + h : Math.min(top + h, clipY + clipHeight)) - visibleY;
              if((visibleWidth > 0) && (visibleHeight > 0)) {
                g.setClip(visibleX, visibleY, visibleWidth, visibleHeight);
                // The whole sheet is drawn, shifted so that this glyph's sheet offset lands at
                // (left, top). The clip just set lets only that glyph show.
                this.glyphSheet.draw(g, x + bearingX - this.glyphOffsetX[glyph], y + bearingY - this.glyphOffsetY[glyph]);
              }
              // The pen moves on even when the glyph was fully clipped out.
              x += (advance + this.charSpacing);
            } else if(glyph < 0) {
              x += this.extraAdvance[(-1 - glyph)];
            }
          }
        }
      }
    }
    catch(Exception e) {}
    ClipStack.popClip(g);
  }

  /**
   * Returns four arrays: the text's chars, and then each line's start, length and pixel width,
   * with each value stored as a char so it must fit in 16 bits. Widths leave out the space the
   * line was broken at.
   */
  public final char[][] wrapText(String text, int maxWidth) {
    int pos = 0;
    int lineWidth = 0;
    int lineStart = 0;
    int breakPos = 0;
    int length = text.length();
    StringBuffer starts = new StringBuffer(200);
    StringBuffer lengths = new StringBuffer(200);
    StringBuffer widths = new StringBuffer(200);
    char[] chars = text.toCharArray();
    while(pos < length) {
      char c;
      switch (c = chars[pos]) {
        case '\003':
        case '\013':
        case '\f':
          // \003, \013 and \f are dropped at the start of a line. Anywhere else they fall through
          // and act as break points like a space, but unlike a space they are not skipped and stay
          // at the start of the next line.
          if(lineWidth == 0) {
            pos++;
            continue;
          }
        case ' ':
          breakPos = pos;
          break;
        // A newline ends the line at once, and the newline itself is in neither that line nor the
        // next.
        case '\n':
          starts.append((char)lineStart);
          lengths.append((char)(pos - lineStart));
          widths.append((char)lineWidth);
          lineWidth = 0;
          pos++;
          breakPos = lineStart = pos;
          continue;
      }
      int prevWidth = lineWidth;
      // The line breaks as soon as its width reaches maxWidth, exactly or beyond. With no break
      // point since the line start, the break falls just before the current char. Otherwise it
      // falls at the last break point. Trace with maxWidth 20, 6 px per char, "ab cd": at 'c' the
      // width is 24, so "ab" is stored with width 12, the space is skipped, and "c" carries on
      // with width 6.
      if((lineWidth += charAdvance(c)) >= maxWidth) {
        starts.append((char)lineStart);
        widths.append((char)(lineStart == breakPos ? prevWidth : measureChars(chars, lineStart, breakPos - lineStart)));
        if(lineStart == breakPos) {
          lengths.append((char)(pos - lineStart));
          breakPos = pos;
          lineWidth = charAdvance(c);
        } else {
          lengths.append((char)(breakPos - lineStart));
          if(chars[breakPos] == ' ')
            breakPos++;
          lineWidth = measureChars(chars, breakPos, pos + 1 - breakPos);
        }
        lineStart = breakPos;
      }
      pos++;
    }
    // Text left over after the loop becomes the last line.
    if(length - lineStart > 0) {
      starts.append((char)lineStart);
      lengths.append((char)(length - lineStart));
      widths.append((char)measureChars(chars, lineStart, length - lineStart));
    }
    return new char[][] { chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray() };
  }
}
