/*
 * Loads a shared tile index once, then loads per-block frame, animation and zone data on demand,
 * and keeps tile images decoded only while some active zone needs them. activateZone reads block
 * id if it is not yet loaded; for zone idx it collects the codes of tiles that lack an image,
 * prefetches those resources and then decodes them. releaseZone frees tiles that no active zone of
 * any loaded block still uses, and drops the block once none of its zones is active. The 584 tile
 * indices map through tileIndex to 303 shared Sprite slots, and each tile's flag bit on its Sprite
 * records that the tile holds it.
 */
import java.io.DataInputStream;

public final class TileMap
{
   /**
    * Sizes of consecutive code ranges, walked by encodeTile to find a range number.
    */
   private static short[] codesPerFile;
   /**
    * Chosen through codeFlags and applied to image bytes before and after decoding.
    */
   private static byte[][] xorKeys;
   /**
    * Code of each slot; it is used as a bit index into the 270-bit neededCodes set and passed to
    * encodeTile.
    */
   private static short[] codes;
   private static Sprite[] tiles;
   /**
    * Index into xorKeys for each slot, or -1 when the image bytes are decoded as read.
    */
   private static byte[] codeFlags;
   private static short[] tileIndex;
   /**
    * For each tile, the flag number it sets on its Sprite; the bit value 4 also makes getTileSize
    * swap width and height.
    */
   private static byte[] tileFlags;
   private static short[] remapSizes;
   static short[][] remapFrom;
   static short[][] remapTo;
   /**
    * True for a block id once activateZone has read its data, and reset when its last zone is
    * released.
    */
   private static boolean[] loaded;
   private static short[] frameCount;
   static byte[][] frameLengths;
   static short[][][] frameIds;
   static int[][][] frameOffsets;
   private static short[] animCount;
   private static short[][] animLengths;
   static short[][][] animIds;
   /**
    * Stored as ten times the value read.
    */
   static int[][][] animDelays;
   private static byte[] zoneCount;
   private static boolean[][] zoneActive;
   private static byte[][][] zoneMasks;
   static byte[][] zoneRemap;

   public static void load()
   {
      // Runs once; a failure before loaded is assigned leaves it null, so a later call reads the
      // whole table again.
      if (loaded != null) return;

      try
      {
         final DataInputStream dataInput = Strings.openStream(0x300020D);
         Strings.evict(0x300020D);

         // Each key is a short length followed by that many bytes.
         xorKeys = new byte[13][];

         for (int i = 0; i < 13; i++)
         {
            int len = dataInput.readShort();
            xorKeys[i] = new byte[len];
            dataInput.read(xorKeys[i]);
         }

         codesPerFile = new short[8];

         for (int i = 0; i < 8; i++)
         {
            codesPerFile[i] = dataInput.readShort();
         }

         codes = new short[303];
         codeFlags = new byte[303];
         tiles = new Sprite[303];

         for (int i = 0; i < 303; i++)
         {
            // Slot records are a short code and then a flag byte; the tile records below are a
            // short slot index and then a flag byte.
            codes[i] = dataInput.readShort();
            codeFlags[i] = dataInput.readByte();
         }

         tileIndex = new short[584];
         tileFlags = new byte[584];

         for (int i = 0; i < 584; i++)
         {
            tileIndex[i] = dataInput.readShort();
            tileFlags[i] = dataInput.readByte();
         }

         remapSizes = new short[33];
         remapFrom = new short[33][];
         remapTo = new short[33][];

         for (short i = 0; i < 33; i++)
         {
            short size;
            remapSizes[i] = size = dataInput.readShort();
            remapFrom[i] = new short[size];
            remapTo[i] = new short[size];

            for (int j = 0; j < size; j++)
            {
               remapFrom[i][j] = dataInput.readShort();
               remapTo[i][j] = dataInput.readShort();
            }
         }

         // Every per-block table holds 103 entries, so block ids run from 0 to 102.
         loaded = new boolean[103];
         frameCount = new short[103];
         frameLengths = new byte[103][];
         frameIds = new short[103][][];
         frameOffsets = new int[103][][];
         animCount = new short[103];
         animLengths = new short[103][];
         animIds = new short[103][][];
         animDelays = new int[103][][];
         zoneCount = new byte[103];
         zoneActive = new boolean[103][];
         zoneMasks = new byte[103][][];
         zoneRemap = new byte[103][];
         dataInput.close();
      }
      catch (Exception ignored) {}
   }

   public static void activateZone(final int id, final int idx)
   {
      try
      {
         // Block data is read only on the first activation after load, or after releaseZone has
         // dropped the block.
         if (!loaded[id])
         {
            loaded[id] = true;
            final DataInputStream dataInput = Strings.openStream(id + 0x300020E);
            Strings.evict(id + 0x300020E);

            short count;
            // Frames: a count, then for each frame a byte length followed by that many pairs of a
            // short id and a two-short offset.
            frameCount[id] = count = dataInput.readShort();
            frameLengths[id] = new byte[count];
            frameIds[id] = new short[count][];
            frameOffsets[id] = new int[count][];

            byte length;

            for (int l = 0; l < count; l++)
            {
               frameLengths[id][l] = length = dataInput.readByte();
               frameIds[id][l] = new short[length];
               frameOffsets[id][l] = new int[length];

               for (int j = 0; j < length; j++)
               {
                  // Example: shorts 0x0001 and 0xFFFE give 0x0001FFFE; masking the second short
                  // keeps its sign from filling the high half.
                  frameIds[id][l][j] = dataInput.readShort();
                  // high half is read first
                  frameOffsets[id][l][j] = dataInput.readShort() << 16 | 0xFFFF & dataInput.readShort();
               }
            }

            short animTotal;
            animCount[id] = animTotal = dataInput.readShort();
            animLengths[id] = new short[animTotal];
            animIds[id] = new short[animTotal][];
            animDelays[id] = new int[animTotal][];

            for (int i = 0; i < animTotal; i++)
            {
               byte steps;
               animLengths[id][i] = steps = dataInput.readByte();
               animIds[id][i] = new short[steps];
               animDelays[id][i] = new int[steps];

               for (int m = 0; m < steps; m++)
               {
                  animIds[id][i][m] = dataInput.readShort();
                  animDelays[id][i][m] = 10 * dataInput.readShort();
               }
            }

            zoneCount[id] = length = dataInput.readByte();
            zoneActive[id] = new boolean[length];
            zoneMasks[id] = new byte[length][];
            zoneRemap[id] = new byte[length];

            for (int i = 0; i < length; i++)
            {
               // two leading shorts, then one bit per tile from byte 4
               final int bitCount = dataInput.readUnsignedShort();
               // The stored bit count fills the first short and the stream fills from byte 2
               // onward, so the second short and the bits come straight from the data. Example:
               // 584 bits read 2 + 73 = 75 bytes.
               final byte[] mask = new byte[bitCount + 4];
               IoUtil.writeShort(mask, 0, (short)bitCount);
               dataInput.readFully(mask, 2, 2 + (bitCount + 7) / 8);
               zoneMasks[id][i] = mask;
               zoneRemap[id][i] = dataInput.readByte();
            }

            dataInput.close();
         }
      }
      catch (Exception ignored)
      {}

      if (!zoneActive[id][idx])
      {
         zoneActive[id][idx] = true;
         // Uses the zone mask layout: bit count 270 in the first short, a running count of set
         // bits in the second, then 34 bytes holding 272 bits from byte 4.
         final byte[] neededCodes = new byte[38];
         IoUtil.writeShort(neededCodes, 0, (short)270);
         int[] resourceIds = null;

         // first pass collects the needed resources, second pass loads the images
         for (int j = 0; j < 2; j++)
         {
            for (int k = 0; k < 584; k++)
            {
               if (Bits.isSet(zoneMasks[id][idx], k))
               {
                  final short code = codes[tileIndex[k]];
                  final Sprite sprite = getTile(k, true);
                  final byte flag = tileFlags[k];

                  // Tiles whose Sprite already carries this tile's flag are skipped in both
                  // passes.
                  if ((sprite.packedInfo & 1 << flag + 24) == 0)
                  {
                     if (j == 0)
                     {
                        // Pass 0 only records the codes of slots without an image; a slot that
                        // already has one just gains this tile's flag here, which makes pass 1
                        // skip it.
                        if (sprite.image == null)
                        {
                           int added = 0;

                           if (!Bits.isSet(neededCodes, code))
                           {
                              // Example: code 19 sets bit 3 of byte 6.
                              neededCodes[4 + code / 8] |= 1 << code % 8;
                              added = 1;
                           }

                           // This adds one to the running total only when this call set a new bit.
                           IoUtil.writeShort(neededCodes, 2, (short)(((neededCodes[2] & 0xFF) << 8 | neededCodes[3] & 0xFF) + added));
                        }
                        else
                        {
                           sprite.load(null, flag);
                        }
                     }
                     else
                     {
                        // In pass 1, when two tiles share a slot, the first decodes the image and
                        // the second only adds its flag, because load skips decoding once an image
                        // exists.
                        final byte[] imageBytes = Strings.readBytes(encodeTile(code));

                        if (codeFlags[tileIndex[k]] != -1)
                        {
                           ByteArrays.swapRegion(imageBytes, xorKeys[codeFlags[tileIndex[k]]]);
                        }

                        sprite.load(imageBytes, flag);

                        if (codeFlags[tileIndex[k]] != -1)
                        {
                           ByteArrays.swapRegion(imageBytes, xorKeys[codeFlags[tileIndex[k]]]);
                        }
                     }
                  }
               }
            }

            if (j == 0)
            {
               // Lists the encoded ids of every needed code in ascending order and hands them to
               // Strings.readBytesArray before pass 1 reads them one by one; pass 1 ends by
               // evicting the same list.
               resourceIds = new int[Bits.countSet(neededCodes)];
               int l = 0;

               for (int i = 0; i < 270; i++)
               {
                  if (Bits.isSet(neededCodes, i))
                  {
                     resourceIds[l++] = encodeTile(i);
                  }
               }

               Strings.readBytesArray(resourceIds);
            }
            else
            {
               Strings.evictAll(resourceIds);
            }
         }
      }
   }

   public static void releaseZone(int id, int idx)
   {
      // Does nothing for a block that is not loaded or a zone that is not active.
      if (loaded[id])
      {
         boolean someReleased = false;

         if (zoneActive[id][idx])
         {
            // Cleared before the scan so that this zone no longer counts as a user of its own
            // tiles.
            zoneActive[id][idx] = false;

            for (int j = 0; j < 584; j++)
            {
               final Sprite tile;

               if ((tile = getTile(j, false)) != null)
               {
                  boolean used = false;

                  // A tile stays if any active zone of any loaded block, this block's other zones
                  // included, has its bit set.
                  for (int k = 0; k < 103 && !used; k++)
                  {
                     if (loaded[k])
                     {
                        for (int i = 0; i < zoneCount[k]; i++)
                        {
                           if (zoneActive[k][i] && Bits.isSet(zoneMasks[k][i], j))
                           {
                              used = true;
                              break;
                           }
                        }
                     }
                  }

                  if (!used)
                  {
                     final byte flag = tileFlags[j];
                     // Clears only this tile's flag; the image and the slot go only when no flag
                     // remains on the shared Sprite.
                     tile.packedInfo &= ~(1 << flag + 24);

                     if (!tile.hasFlags())
                     {
                        tile.image = null;
                     }

                     if (!tile.hasFlags())
                     {
                        setTile(j, null);
                     }
                  }
               }
            }

            someReleased = true;
         }

         if (someReleased)
         {
            boolean empty = true;

            for (int i = 0; i < zoneCount[id]; i++)
            {
               if (zoneActive[id][i])
               {
                  empty = false;
                  break;
               }
            }

            // Once no zone of the block is active, its per-block arrays are dropped and loaded is
            // cleared, so the next activateZone reads the block again.
            if (empty && loaded[id])
            {
               loaded[id] = false;
               frameLengths[id] = null;
               frameIds[id] = null;
               frameOffsets[id] = null;
               animLengths[id] = null;
               animIds[id] = null;
               animDelays[id] = null;
               zoneActive[id] = null;
               zoneMasks[id] = null;
               zoneRemap[id] = null;
            }
         }
      }
   }

   static int getTileSize(final int idx)
   {
      // The tile's Sprite must exist, meaning some zone has loaded it, because getTile without
      // create may return null.
      final Sprite tile = getTile(idx, false);
      int width;
      int height;

      // Example: with the bit value 4 set, an image 8 wide and 16 high is reported as 16 by 8.
      if ((tileFlags[idx] & 4) == 0)
      {
         width = tile.width();
         height = tile.height();
      }
      else
      {
         width = tile.height();
         height = tile.width();
      }

      // Packs width into the high half and height into the low half, for example 16 by 8 gives
      // 0x100008.
      return height | width << 16;
   }

   private static void setTile(final int idx, final Sprite tile)
   {
      // Keyed by slot rather than tile index, so every tile index sharing a slot sees the same
      // Sprite.
      tiles[tileIndex[idx]] = tile;
   }

   static Sprite getTile(final int idx, final boolean create)
   {
      Sprite tile = tiles[tileIndex[idx]];

      // With create, a missing slot gets an empty Sprite with no image and no flags.
      if (create && tile == null)
      {
         setTile(idx, tile = new Sprite());
      }

      return tile;
   }

   static byte getTileFlags(final int idx)
   {
      return tileFlags[idx];
   }

   /**
    * The loop walks codesPerFile to find which range code falls in; that range number goes into
    * bits 16 and up and the raw index is added.
    */
   private static int encodeTile(final int code)
   {
      // Example: with codesPerFile starting 100, 50, code 120 passes the first range and stops in
      // the second, so i is 1 and the result is 0x22050275 + 0x10000 + 120.
      int i = 0;
      int remaining = code;

      // There is no bound on i, so an index at or past the sum of codesPerFile runs off the array.
      while (remaining >= codesPerFile[i])
      {
         remaining -= codesPerFile[i++];
      }

      return 0x22050275 + (i << 16) + code;
   }
}
