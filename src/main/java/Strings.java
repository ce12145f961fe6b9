import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Set of static methods to load game strings, images and other files from a binary archive.
 */
public final class Strings {
    private static int streamLength;
    public static boolean useRawIds;
    public static boolean paused;
    private static int loadIndex;
    public static boolean loading;
    private static int currentFileId;
    private static int dataPosition;
    private static int[] blockIds;
    private static int[] blockOffsets;
    private static DataInputStream dataStream;
    private static byte[] preloaded;
    private static byte[] readBuffer = new byte[128];
    private static Hashtable cache = new Hashtable();
    public static String[] localeCodes;
    public static String[] localeNames;
    public static int[] localeFileIds;
    public static int[] indexTable;
    public static int localeIndex;

    /**
     * Loads the archive index, which contains the id remapping table and the named file entries.
     */
    public static void readIndex() {
        // Read errors are ignored, which can leave the tables partly filled.
        try {
            DataInputStream stream = openBlock(537723353);

            indexTable = new int[stream.readInt()];
            for (int i = 0; i < indexTable.length; i++) {
                indexTable[i] = stream.readInt();
            }

            // The entry count is one unsigned byte, so there are at most 255 named files.
            localeCodes = new String[stream.readUnsignedByte()];
            localeNames = new String[localeCodes.length];
            localeFileIds = new int[localeCodes.length];

            for (int i = 0; i < localeCodes.length; i++) {
                localeCodes[i] = stream.readUTF();
                localeNames[i] = stream.readUTF();
                localeFileIds[i] = stream.readInt();
            }

            stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Selects the active string file by name.
     * @param name file name to select, or "multi" for multi-file mode
     */
    public static void selectFile(String name) {
        if ("multi".equals(name)) {
            localeIndex = -1;
        } else {
            localeIndex = localeCodes.length;

            // Index 0 is never compared, so a name that matches nothing selects entry 0.
            while (--localeIndex > 0 && !localeCodes[localeIndex].equals(name)) {
            }
        }

        // The cache is keyed only by low id bits, so switching files must drop it, or blocks of
        // the old file would be served.
        cache.clear();
    }

    /**
     * Loads raw bytes for a string or resource id.
     * Ids whose bits 24-28 equal 0x06 are remapped through the index table;
     * cached byte arrays are returned directly, otherwise the data is read from the archive.
     * @param id resource id
     * @return byte array contents, or null on failure
     */
    public static byte[] readBytes(int id) {
        if ((id & 0x1F000000) == 100663296) {
            id = indexTable[id & 32767];
        }

        Object cached = getCached(id);

        // A String cached by readString under the same key fails this test, so the bytes are read
        // again and replace it.
        if (cached instanceof byte[]) {
            return (byte[]) cached;
        }

        byte[] data = null;
        DataInputStream stream = openBlock(id);

        if (stream != null) {
            try {
                if (preloaded != null) {
                    data = preloaded;
                    stream.close();
                } else if (streamLength >= 0) {
                    data = IoUtil.readFully(stream, streamLength);
                } else {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int readCount = 0;

                    while ((readCount = stream.read(readBuffer)) != -1) {
                        buffer.write(readBuffer, 0, readCount);
                    }

                    data = buffer.toByteArray();
                    buffer.close();
                    stream.close();
                }

                putCached(id, data);
            } catch (IOException e) {
            }
        }

        return data;
    }

    /**
     * Opens an input stream for the given id.
     * Handles remapped ids (bits 24-28 equal to 0x06) and in-memory cached buffers.
     * @param id resource id
     * @return data stream or null if not found
     */
    public static DataInputStream openStream(int id) {
        if ((id & 0x1F000000) == 100663296) {
            id = indexTable[id & 32767];
        }

        Object cached = getCached(id);

        if (cached instanceof byte[]) {
            // A cached buffer is exposed through preloaded and streamLength, so seekBlock can read
            // a whole archive file from memory.
            preloaded = (byte[]) cached;
            streamLength = preloaded.length;
            return new DataInputStream(new ByteArrayInputStream(preloaded));
        }

        return openBlock(id);
    }

    /**
     * Opens a block stream for either class resources or packed archive blocks.
     * @param id block id
     * @return stream or null if not found
     */
    private static DataInputStream openBlock(int id) {
        streamLength = -1;
        preloaded = null;

        try {
            InputStream stream;

            if ((id & 0x20000000) != 0) {
                // Archive ids carry the file id in bits 16-23 and the block number in the low 15
                // bits; file id 255 means the file named by localeIndex in the index.
                int fileId = id >>> 16 & 255;
                int blockId = id & 32767;

                if (fileId == 255) {
                    fileId = localeFileIds[localeIndex] & 32767;
                }

                if (fileId != currentFileId) {
                    seekBlock(fileId);
                }

                int i = blockIds.length;

                while (--i >= 0 && (blockIds[i] & 32767) != blockId) {
                }

                int offset = blockOffsets[i];
                int size = blockOffsets[i + 1] - offset;

                // The archive stream only reads forward, so a block that lies before the current
                // position forces the file to be reopened and its table reread.
                if (offset < dataPosition) {
                    seekBlock(fileId);
                }

                int skipped = offset - dataPosition;

                if (skipped > 0) {
                    dataStream.skip(skipped);
                }

                // A zero-length block becomes a single zero byte, which readString turns into the
                // empty string.
                if (size == 0) {
                    preloaded = new byte[1];
                } else {
                    preloaded = IoUtil.readFully(dataStream, size);
                }

                DataInputStream result = new DataInputStream(new ByteArrayInputStream(preloaded));

                // dataPosition tracks how far into the open file the stream has read, which is how
                // the next block's skip distance is computed.
                dataPosition += skipped + size;
                return result;
            } else {
                // Ids without the archive flag load a class resource named by the lowercase hex of
                // the low 15 bits. For example, id 26 loads "/1a".
                String path = new StringBuffer().append("/").append(Integer.toHexString(id & 32767)).toString();

                if ((stream = path.getClass().getResourceAsStream(path)) == null) {
                    return null;
                }

                return new DataInputStream(stream);
            }
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            // On running out of memory the whole cache is dropped and the open retried. The
            // recursion ends because a second failure finds the cache empty and rethrows.
            if (cache.size() > 0) {
                cache.clear();
                return openBlock(id);
            }

            throw e;
        }
    }

    /**
     * Opens an archive file and reads its block table for seeking.
     * @param fileId block file id
     */
    private static void seekBlock(int fileId) {
        try {
            if (dataStream != null) {
                dataStream.close();
            }

            currentFileId = fileId & 32767;
            dataStream = openStream(currentFileId);

            int flags = dataStream.readUnsignedShort();
            boolean sequential = (flags & 32768) != 0;
            boolean wideOffsets = (flags & 16384) != 0;

            blockIds = new int[dataStream.readUnsignedShort()];
            blockOffsets = new int[blockIds.length + 1];
            // The header is 2 bytes of flags, a 2-byte count, 2 bytes per offset and a final
            // 4-byte end offset. For 3 blocks with narrow offsets and explicit ids this is 4 + 6 +
            // 4 + 6 = 20.
            dataPosition = 4 + (blockIds.length << 1) + 4;

            if (wideOffsets) {
                dataPosition += blockIds.length << 1;
            }

            int startId = 0;

            if (sequential) {
                startId = dataStream.readUnsignedShort();
                dataPosition += 2;
            }

            for (int i = 0; i < blockIds.length; i++) {
                if (sequential) {
                    blockIds[i] = startId + i;
                } else {
                    blockIds[i] = dataStream.readUnsignedShort();
                    dataPosition += 2;
                }

                // Table entries are tagged with the archive flag and the file id, so readIntArray
                // can hand them out as ids that readBytes accepts directly.
                blockIds[i] |= currentFileId << 16 | 536870912;
                blockOffsets[i] = wideOffsets ? dataStream.readInt() : dataStream.readUnsignedShort();
            }

            // The extra end offset lets the size of the last block be computed the same way as the
            // others: the next offset minus this one.
            blockOffsets[blockIds.length] = dataStream.readInt();
        } catch (IOException e) {
        }
    }

    /**
     * Reads a string for the given id.
     * If useRawIds is set and id refers to a block of the current file (file id 255), returns the decimal id.
     * @param id string id
     * @return string value or null
     */
    public static String readString(int id) {
        if (useRawIds && (id & 536870912) != 0 && (id >>> 16 & 255) == 255) {
            return String.valueOf(id);
        }

        // Ids 0 and 32767 always yield null.
        if (id != 0 && id != 32767) {
            try {
                Object cached = getCached(id);

                if (cached instanceof String) {
                    return (String) cached;
                }

                byte[] data = null;
                String text;

                if (cached instanceof byte[]) {
                    data = (byte[]) cached;
                } else {
                    data = readBytes(id);
                }

                // A failed read leaves data null. The resulting exception is swallowed and null is
                // returned.
                if (data.length == 1 && data[0] == 0) {
                    text = "";
                } else {
                    text = new String(data, "UTF-8");
                }

                putCached(id, text);
                return text;
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Reads an int array for the given id.
     * Supports:
     * - ids with bits 24-28 equal to 0x05 as stored int arrays
     * - ids with bits 24-28 equal to 0x08 as the block id list of an archive file
     * @param id array id
     * @return int array, otherwise a single-element array holding the id
     */
    public static int[] readIntArray(int id) {
        if ((id & 0x1F000000) == 83886080) {
            try {
                DataInputStream stream = openStream(id);
                // The count is a signed short, so the stored array holds at most 32767 entries.
                int count = stream.readShort();
                int[] ids = new int[count];

                for (int i = 0; i < count; i++) {
                    ids[i] = stream.readInt();
                }

                stream.close();
                return ids;
            } catch (Exception e) {
            }
        }

        if ((id & 0x1F000000) == 134217728) {
            seekBlock(id);

            // A copy is returned so callers cannot alter the table that openBlock searches.
            int[] ids = new int[blockIds.length];

            System.arraycopy(blockIds, 0, ids, 0, blockIds.length);
            return ids;
        }

        return new int[]{id};
    }

    /**
     * Loads multiple byte arrays by id list.
     * If loading is true, waits until it becomes false before each read.
     * @param idList resource ids
     * @return array of byte[] results
     */
    public static byte[][] readBytesArray(int[] idList) {
        byte[][] data = new byte[idList.length][];
        loadIndex = 0;

        while (loadIndex < idList.length) {
            // The loading flag is polled between sleeps before every item, not only at the start
            // of the batch.
            while (loading) {
                MathUtil.sleep(100);
            }

            data[loadIndex] = readBytes(idList[loadIndex]);

            // The thread yields after items 0, 5, 10 and so on, letting other threads run during
            // long batch loads.
            if (loadIndex % 5 == 0) {
                Thread.yield();
            }

            loadIndex++;
        }

        return data;
    }

    /**
     * Evicts cached entries for all ids not marked as "keep" (bit 0x40000000).
     * @param idList ids to evict
     */
    public static void evictAll(int[] idList) {
        for (int i = 0; i < idList.length; i++) {
            if ((idList[i] & 1073741824) == 0) {
                evict(idList[i]);
            }
        }
    }

    /**
     * Removes a cached entry for a given id.
     * @param id resource id
     */
    public static void evict(int id) {
        cache.remove(new Integer(id & 32767));
    }

    /**
     * Fetches an entry from cache, honoring paused mode.
     * @param id resource id
     * @return cached value or null
     */
    private static Object getCached(int id) {
        // Only the low 15 bits form the key, so ids that differ only in their high bits share one
        // cache entry.
        Integer key = new Integer(id & 32767);
        Object value = cache.get(key);

        // While paused, a hit is handed out once and removed, and putCached stores nothing, so the
        // cache can only shrink.
        if (value != null && paused) {
            cache.remove(key);
        }

        return value;
    }

    /**
     * Stores a value in cache when not paused.
     * @param id resource id
     * @param value cached value
     */
    private static void putCached(int id, Object value) {
        if (!paused && value != null) {
            cache.put(new Integer(id & 32767), value);
        }
    }
}
