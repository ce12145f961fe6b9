import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class SaveStorage
{
  
  /**
   * Each slot gets its own record store. For example, slot 2 maps to "diner3dlx_2".
   */
  private static String storeName(int paramInt) {
    return new StringBuffer().append(String.valueOf("diner3dlx")).append("_").append(String.valueOf(paramInt)).toString();
  }
  
  public static void deleteStore(int paramInt) {
    try
    {
      RecordStore.deleteRecordStore(storeName(paramInt));
    } catch(Exception localException) {}
  }
  
  /**
   * Any failure to open the store or count its records reads as empty.
   */
  public static boolean hasRecords(int paramInt) {
    RecordStore localRecordStore = null;
    int i = 0;
    try
    {
      localRecordStore = RecordStore.openRecordStore(storeName(paramInt), false);
      i = localRecordStore.getNumRecords();
    } catch(Exception localException) {}
    closeStore(localRecordStore);
    return i != 0;
  }
  
  /**
   * Always reads record 1 of the slot's store, and the second argument is ignored. Returns null on
   * any failure, including a missing store.
   */
  public static byte[] readRecord(int paramInt1, int paramInt2) {
    RecordStore localRecordStore = null;
    byte[] arrayOfByte = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(storeName(paramInt1), false);
      arrayOfByte = localRecordStore.getRecord(1);
    } catch(Exception localException) {}
    closeStore(localRecordStore);
    return arrayOfByte;
  }
  
  /**
   * Opens the store, creating it if it does not exist, then overwrites record 1. If record 1 is
   * missing, the data is added instead, which in a fresh store becomes record 1. Returns false on
   * any other failure.
   */
  public static boolean writeRecord(int paramInt1, int paramInt2, byte[] paramArrayOfByte) {
    boolean i = false;
    RecordStore localRecordStore = null;
    String str = storeName(paramInt1);
    try
    {
      try
      {
        try
        {
          localRecordStore = RecordStore.openRecordStore(str, false);
        } catch(Exception localException1) {
          closeStore(null);
          localRecordStore = RecordStore.openRecordStore(str, true);
        }
        localRecordStore.setRecord(1, paramArrayOfByte, 0, paramArrayOfByte.length);
        i = true;
      } catch(InvalidRecordIDException localInvalidRecordIDException) {
        localRecordStore.addRecord(paramArrayOfByte, 0, paramArrayOfByte.length);
        i = true;
      }
    } catch(Exception localException2) {}
    closeStore(localRecordStore);
    return i;
  }
  
  /**
   * Accepts null so every path can close unconditionally. Close errors are swallowed.
   */
  private static void closeStore(RecordStore paramRecordStore) {
    if(paramRecordStore != null)
      try
      {
        paramRecordStore.closeRecordStore();
      } catch(Exception localException) {}
  }
}
