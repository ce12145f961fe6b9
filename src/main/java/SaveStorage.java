/*
 * Keeps saved bytes per slot, each slot in its own RMS record store named from a fixed prefix and
 * the slot number. Each method opens and closes the store itself and swallows every failure. A
 * failed read gives null, a failed count gives false, and a failed write returns false. Each read
 * and write uses record 1 of the slot's store.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class SaveStorage
{
  
  private static String storeName(int slot) {
    // Slot 2 gives "diner3dlx_2".
    return new StringBuffer().append(String.valueOf("diner3dlx")).append("_").append(String.valueOf(slot)).toString();
  }
  
  public static void deleteStore(int slot) {
    try
    {
      RecordStore.deleteRecordStore(storeName(slot));
    } catch(Exception ex) {}
  }
  
  public static boolean hasRecords(int slot) {
    RecordStore store = null;
    int recordCount = 0;
    try
    {
      store = RecordStore.openRecordStore(storeName(slot), false);
      recordCount = store.getNumRecords();
    } catch(Exception ex) {}
    // A store that does not exist counts as having no records.
    closeStore(store);
    return recordCount != 0;
  }
  
  public static byte[] readRecord(int slot, int recordId) {
    RecordStore store = null;
    byte[] data = null;
    try
    {
      store = RecordStore.openRecordStore(storeName(slot), false);
      data = store.getRecord(1);
    } catch(Exception ex) {}
    closeStore(store);
    return data;
  }
  
  /**
   * Opens the slot's store, creating it when opening fails, then overwrites record 1. In a store
   * without record 1, setRecord throws InvalidRecordIDException, and addRecord then creates the
   * record; in a fresh store RMS numbers that first record 1.
   */
  public static boolean writeRecord(int slot, int recordId, byte[] data) {
    boolean written = false;
    RecordStore store = null;
    String name = storeName(slot);
    try
    {
      try
      {
        try
        {
          store = RecordStore.openRecordStore(name, false);
        } catch(Exception ex) {
          closeStore(null);
          store = RecordStore.openRecordStore(name, true);
        }
        store.setRecord(1, data, 0, data.length);
        written = true;
      } catch(InvalidRecordIDException ex) {
        store.addRecord(data, 0, data.length);
        written = true;
      }
    } catch(Exception ex) {}
    closeStore(store);
    return written;
  }
  
  private static void closeStore(RecordStore store) {
    if(store != null)
      try
      {
        store.closeRecordStore();
      } catch(Exception ex) {}
  }
}
