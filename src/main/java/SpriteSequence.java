import javax.microedition.lcdui.Graphics;

public final class SpriteSequence
{
  private int group;
  private int frame;
  private int sequence;
  private int transform;
  private int offsetX;
  private int offsetY;
  /**
   * Per-step durations. limit is the cumulative end of the current step, and prevLimit is its
   * start, in the direction of travel.
   */
  private int[] stepLengths;
  private boolean looping;
  private int direction;
  private int position;
  private int prevLimit;
  private int limit;
  private int stepCount;
  private int stepIndex;
  private int totalLength;
  private static Graphics graphics;
  public static int[] bounds = new int[6];
  private static short[][] scratch = new short[1][3];
  
  public SpriteSequence() {
    this(0, 0);
  }

  private SpriteSequence(int paramInt1, int paramInt2) {
    setGroupFrame(0, 0);
  }

  public final void setGroupFrame(int paramInt1, int paramInt2) {
    group = paramInt1;
    frame = paramInt2;
  }

  public final void setFrame(int paramInt) {
    frame = paramInt;
  }
  
  public final void setSequence(int paramInt) {
    initSequence(paramInt, looping, transform);
  }

  public final void setSequenceLooping(int paramInt, boolean paramBoolean) {
    initSequence(paramInt, paramBoolean, transform);
  }

  /**
   * Loads the step durations for the group and sequence and sums them into totalLength, then
   * rewinds to the start for forward play.
   */
  public final void initSequence(int paramInt1, boolean paramBoolean, int paramInt2) {
    SpriteSequence localSpriteSequence = this;
    localSpriteSequence.sequence = paramInt1;
    stepLengths = TileMap.animDelays[group][sequence];
    stepCount = stepLengths.length;
    totalLength = 0;
    for (int i = 0; i < stepCount; i++) {
      localSpriteSequence = this;
      localSpriteSequence.totalLength += stepLengths[i];
    }
    looping = paramBoolean;
    setDirection(1);
    localSpriteSequence = this;
    localSpriteSequence.transform = paramInt2;
  }
  
  /**
   * Moves position by amount times direction, crossing step boundaries. Looping wraps by
   * totalLength. Otherwise it clamps to the end and returns true only on that call. For example,
   * steps {3,2}, position 0, advance(4) ends in step 1 with limit 5.
   */
  public final boolean advance(int paramInt) {
    if((isFinished()) || (paramInt == 0)) {
      return false;
    }
    SpriteSequence localSpriteSequence = this;
    localSpriteSequence.position += direction * paramInt;
    // A while loop, not an if, so one large advance can cross several steps.
    while(((direction > 0) && (position >= limit)) || ((direction < 0) && (position <= limit)))
      if(stepIndex == (direction > 0 ? stepCount - 1 : 0)) {
        if(looping) {
          localSpriteSequence = this;
          // Subtracting totalLength instead of resetting to zero keeps the overshoot past the end.
          localSpriteSequence.position -= direction * totalLength;
          placeAtEdge(direction);
        } else {
          position = (direction > 0 ? totalLength : 0);
          return true;
        }
      }
      else {
        localSpriteSequence = this;
        localSpriteSequence.stepIndex += direction;
        prevLimit = limit;
        limit += direction * stepLengths[stepIndex];
      }
    return false;
  }
  
  public final void paint(Graphics paramGraphics, int paramInt1, int paramInt2) {
    SpriteSequence localSpriteSequence = this;
    localSpriteSequence.offsetX += paramInt1;
    localSpriteSequence = this;
    localSpriteSequence.offsetY += paramInt2;
    localSpriteSequence = this;
    graphics = paramGraphics;
    localSpriteSequence.drawFrame(0);
    graphics = null;
    localSpriteSequence = this;
    localSpriteSequence.offsetX -= paramInt1;
    localSpriteSequence = this;
    localSpriteSequence.offsetY -= paramInt2;
  }
  
  /**
   * Fills bounds with min x, min y, max x, max y, then width and height, in offset-adjusted
   * coordinates. With no parts drawn, the MAX/MIN sentinels remain.
   */
  public final void computeBounds() {
    bounds[0] = Integer.MAX_VALUE;
    bounds[1] = Integer.MAX_VALUE;
    bounds[2] = Integer.MIN_VALUE;
    bounds[3] = Integer.MIN_VALUE;
    drawFrame(2);
    bounds[4] = (bounds[2] - bounds[0]);
    bounds[5] = (bounds[3] - bounds[1]);
  }
  
  public final void resetPosition() {
    setDirection(direction);
  }
  
  /**
   * setDirection reinitialises toward the new edge. The limit swap and the direction negation then
   * follow.
   */
  public final void reverse() {
    setDirection(-1 * direction);
    SpriteSequence localSpriteSequence = this;
    int i = prevLimit;
    localSpriteSequence.prevLimit = limit;
    localSpriteSequence.limit = i;
    localSpriteSequence.direction = (-direction);
  }

  /**
   * Sums the durations of the steps before the target in the current direction, then advances by
   * that sum to land at the target step's start.
   */
  public final void skipTo(int paramInt) {
    setDirection(direction);
    int i = 0;
    int j = direction > 0 ? 0 : stepCount - 1;
    for(int k = 0; k < direction * (paramInt - j); k++) {
      i += stepLengths[(direction * (k - j))];
    }
    advance(i);
  }
  
  public final boolean isLooping() {
    return looping;
  }
  
  public final boolean isFinished() {
    // A looping sequence never finishes.
    return (!looping) && (stepIndex == (direction > 0 ? stepCount - 1 : 0)) && (position == limit);
  }
    
  public final int getStepIndex() {
    return stepIndex;
  }
  
  public final int getStepCount() {
    return stepCount;
  }
  
  public final int getTotalLength() {
    return totalLength;
  }
  
  /**
   * Mode 0 draws tiles, and mode 2 only accumulates bounds. The zone table remaps a part id
   * through a sorted id list, and an id that is not found is used as-is.
   */
  private void drawFrame(int paramInt) {
    short i = TileMap.animIds[group][sequence][stepIndex];
    for(int j = 0; j >= 0; j--) {
      short k = i;
      for(int m = TileMap.frameLengths[group][k] - 1; m >= 0; m--) {
        short n = TileMap.frameIds[group][k][m];
        byte b;
        short[][] arrayOfShort;
        if((b = TileMap.zoneFlags[group][frame]) != -1) {
          // binary search of the frame id in the zone's sorted id table
          short[] arrayOfShort1 = TileMap.groupX[b];
          int i1 = 0;
          int i2 = arrayOfShort1.length - 1;
          int i3 = -1;
          while(i1 <= i2) {
            int i4 = i1 + i2 >> 1;
            if(arrayOfShort1[i4] == n) {
              i3 = i4;
              break;
            }
            if(n < arrayOfShort1[i4])
              i2 = i4 - 1;
            else
              i1 = i4 + 1;
          }
          if(i3 == -1)
            setScratch(scratch[0], n);
          else
            setScratch(scratch[0], TileMap.groupY[b][i3]);
          arrayOfShort = scratch;
        } else {
          setScratch(scratch[0], n);
          arrayOfShort = scratch;
        }
        for (int i5 = 0; i5 < arrayOfShort.length; i5++) {
          short s = arrayOfShort[i5][0];
          int i6 = TileMap.frameData[group][k][m];
          int i7 = 0 + (i6 >> 16) + arrayOfShort[i5][1];
          int i8 = 0 + (short)i6 + arrayOfShort[i5][2];
          int i9;
          // Packed tile size: width in the high 16 bits, height in the low 16.
          int i10 = (i9 = TileMap.getTileCoords(s)) >>> 16;
          int i11 = i9 & 0xFFFF;
          // Flags 2 and 1 mirror the x and y offsets about the origin, including the tile size.
          // Flag 4 swaps the axes afterwards.
          if((transform & 0x2) != 0)
            i7 = -(i7 + i10);
          if((transform & 0x1) != 0)
            i8 = -(i8 + i11);
          if((transform & 0x4) != 0) {
            int i12 = i7;
            i7 = i8;
            i8 = i12;
            i12 = i10;
            i10 = i11;
            i11 = i12;
          }
          int i13 = i7 + offsetX;
          int i14 = i8 + offsetY;
          if(paramInt == 0) {
            byte b1 = TileMap.getTileFlags(s);
            // Combines the sequence transform with the tile's own flags. Bit 2 of the tile flags
            // swaps which transform bit drives each mirror.
            int i15 = b1 ^ (transform & 0x4 | transform << (b1 >> 2) & 0x2 | transform >> (b1 >> 2) & 0x1);
            TileMap.getTile(s, false).drawFrame(graphics, i13, i14, 20, i15);
          } else if(paramInt != 1) {
            bounds[0] = (i13 < bounds[0] ? i13 : bounds[0]);
            bounds[2] = (i13 + i10 < bounds[2] ? bounds[2] : i13 + i10);
            bounds[1] = (i14 < bounds[1] ? i14 : bounds[1]);
            bounds[3] = (i14 + i11 < bounds[3] ? bounds[3] : i14 + i11);
          }
        } 
      } 
    } 
  }
  
  /**
   * Puts the cursor at the start edge for the given direction. position starts at prevLimit, which
   * is 0 forward or totalLength backward.
   */
  private void setDirection(int paramInt) {
    placeAtEdge(paramInt);
    position = prevLimit;
    direction = paramInt;
  }
  
  private void placeAtEdge(int paramInt) {
    if(paramInt == 1) {
      stepIndex = 0;
      prevLimit = 0;
      limit = stepLengths[0];
    } else {
      stepIndex = (stepCount - 1);
      prevLimit = totalLength;
      limit = (totalLength - stepLengths[(stepCount - 1)]);
    }
  }
  
  private static void setScratch(short[] target, short value) {
    target[0] = value;
    target[1] = 0;
    target[2] = 0;
  }
}
