/*
 * Plays one animation sequence from the TileMap tables. initSequence selects a sequence in the
 * group and sums its step lengths. advance moves a position through those steps forward or
 * backward, wrapping when looping and stopping at the end otherwise. drawFrame walks the current
 * step's frame parts, remaps part ids through the zone's table, applies the flip and transpose
 * bits, and either draws tiles through paint or grows the bounds array through computeBounds.
 * graphics, bounds and the scratch part are static, so every instance shares them and drawing must
 * not overlap.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteSequence
{
  private int group;
  private int zone;
  private int sequence;
  private int transform;
  private int offsetX;
  private int offsetY;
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

  private SpriteSequence(int group, int zone) {
    setGroupZone(0, 0);
  }

  public final void setGroupZone(int group, int zone) {
    this.group = group;
    this.zone = zone;
  }

  public final void setZone(int zone) {
    this.zone = zone;
  }
  
  public final void setSequence(int sequence) {
    // Keeps the current looping flag and transform.
    initSequence(sequence, looping, transform);
  }

  public final void setSequenceLooping(int sequence, boolean looping) {
    initSequence(sequence, looping, transform);
  }

  public final void initSequence(int sequence, boolean looping, int transform) {
    this.sequence = sequence;
    stepLengths = TileMap.animDelays[group][this.sequence];
    stepCount = stepLengths.length;
    totalLength = 0;
    for (int i = 0; i < stepCount; i++) {
      totalLength += stepLengths[i];
    }
    this.looping = looping;
    // Restarts at the first step, moving forward.
    setDirection(1);
    this.transform = transform;
  }
  
  /**
   * The while loop can cross several step limits in one call. With steps [3,2,4] going forward
   * from 0, advance(4) moves to step 1 and stops at limit 5. It returns true only when a
   * non-looping sequence reaches its end in this call, and it clamps the position to that end.
   */
  public final boolean advance(int amount) {
    if((isFinished()) || (amount == 0)) {
      return false;
    }
    position += direction * amount;
    while(((direction > 0) && (position >= limit)) || ((direction < 0) && (position <= limit)))
      if(stepIndex == (direction > 0 ? stepCount - 1 : 0)) {
        if(looping) {
          // Looping wraps the position by the total length. From 8 at step 2, advance(3) gives 11,
          // which becomes 2 at step 0.
          position -= direction * totalLength;
          placeAtEdge(direction);
        } else {
          position = (direction > 0 ? totalLength : 0);
          return true;
        }
      }
      else {
        stepIndex += direction;
        prevLimit = limit;
        limit += direction * stepLengths[stepIndex];
      }
    return false;
  }
  
  /**
   * The offset is shifted, and graphics set, only for the length of the draw.
   */
  public final void paint(Graphics g, int x, int y) {
    offsetX += x;
    offsetY += y;
    graphics = g;
    drawFrame(0);
    graphics = null;
    offsetX -= x;
    offsetY -= y;
  }
  
  /**
   * bounds holds min x, min y, max x and max y, followed by width and height. The sentinels stay
   * in place when the frame has no parts.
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
  
  public final void reverse() {
    setDirection(-1 * direction);
    int oldPrevLimit = prevLimit;
    prevLimit = limit;
    limit = oldPrevLimit;
    direction = (-direction);
  }

  /**
   * Restarts, then advances by the summed lengths of the steps before the target in the current
   * direction. With steps [3,2,4] going forward, skipTo(2) advances 5 and lands on step 2.
   */
  public final void skipTo(int step) {
    setDirection(direction);
    int distance = 0;
    int first = direction > 0 ? 0 : stepCount - 1;
    for(int k = 0; k < direction * (step - first); k++) {
      distance += stepLengths[(direction * (k - first))];
    }
    advance(distance);
  }
  
  public final boolean isLooping() {
    return looping;
  }
  
  public final boolean isFinished() {
    // At the end, advance sets the position equal to the final step's limit, so this test holds
    // only after a non-looping run has finished.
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
  
  private void drawFrame(int mode) {
    short frame = TileMap.animIds[group][sequence][stepIndex];
    for(int j = 0; j >= 0; j--) {
      // Parts are visited last to first, so the first-listed part is drawn last and ends up on
      // top.
      for(int m = TileMap.frameLengths[group][frame] - 1; m >= 0; m--) {
        short partId = TileMap.frameIds[group][frame][m];
        byte table;
        short[][] parts;
        if((table = TileMap.zoneRemap[group][zone]) != -1) {
          // binary search of the frame id in the zone's sorted id table
          short[] ids = TileMap.remapFrom[table];
          int lo = 0;
          int hi = ids.length - 1;
          int found = -1;
          while(lo <= hi) {
            int mid = lo + hi >> 1;
            if(ids[mid] == partId) {
              found = mid;
              break;
            }
            if(partId < ids[mid])
              hi = mid - 1;
            else
              lo = mid + 1;
          }
          // A part id missing from the zone's table is used unchanged.
          if(found == -1)
            setScratch(scratch[0], partId);
          else
            setScratch(scratch[0], TileMap.remapTo[table][found]);
          parts = scratch;
        } else {
          setScratch(scratch[0], partId);
          parts = scratch;
        }
        for (int p = 0; p < parts.length; p++) {
          short tile = parts[p][0];
          int packedOffset = TileMap.frameOffsets[group][frame][m];
          // The packed offset holds dx in its high 16 bits and a signed dy in its low 16:
          // 0x0003FFFE gives dx 3 and dy -2.
          int dx = 0 + (packedOffset >> 16) + parts[p][1];
          int dy = 0 + (short)packedOffset + parts[p][2];
          int packedSize;
          int w = (packedSize = TileMap.getTileSize(tile)) >>> 16;
          int h = packedSize & 0xFFFF;
          // Bit 2 mirrors about the origin, so dx 3 with w 10 becomes -13. Bit 1 mirrors y the
          // same way. Bit 4 then swaps the axes and the sizes.
          if((transform & 0x2) != 0)
            dx = -(dx + w);
          if((transform & 0x1) != 0)
            dy = -(dy + h);
          if((transform & 0x4) != 0) {
            int swap = dx;
            dx = dy;
            dy = swap;
            swap = w;
            w = h;
            h = swap;
          }
          int drawX = dx + offsetX;
          int drawY = dy + offsetY;
          if(mode == 0) {
            byte tileFlags = TileMap.getTileFlags(tile);
            // Combines the sequence transform with the tile's own flags by XOR. When tileFlags
            // shifted right by 2 is 1, flip bits 0 and 1 trade places; when it is 0 they pass
            // through unchanged.
            int tileTransform = tileFlags ^ (transform & 0x4 | transform << (tileFlags >> 2) & 0x2 | transform >> (tileFlags >> 2) & 0x1);
            TileMap.getTile(tile, false).drawFrame(graphics, drawX, drawY, 20, tileTransform);
          } else if(mode != 1) {
            bounds[0] = (drawX < bounds[0] ? drawX : bounds[0]);
            bounds[2] = (drawX + w < bounds[2] ? bounds[2] : drawX + w);
            bounds[1] = (drawY < bounds[1] ? drawY : bounds[1]);
            bounds[3] = (drawY + h < bounds[3] ? bounds[3] : drawY + h);
          }
        } 
      } 
    } 
  }
  
  private void setDirection(int direction) {
    placeAtEdge(direction);
    position = prevLimit;
    this.direction = direction;
  }
  
  private void placeAtEdge(int direction) {
    if(direction == 1) {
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
