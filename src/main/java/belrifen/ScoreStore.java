package belrifen;

import javax.microedition.rms.RecordStore;

/**
 * Keeps a value in the record store of the same name.
 */
final class ScoreStore {

   /**
    * Writes value as record 1, creating the store when missing.
    */
   static void save(String name, String value) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         byte[] data = value.getBytes();
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("Exception save--ScoreStore " + e);
      }
   }
}
