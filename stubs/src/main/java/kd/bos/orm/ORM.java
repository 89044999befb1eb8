// Stand-in for the platform's ORM entry point: hands out increasing primary keys from the host's store.
package kd.bos.orm;

import host.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.genId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.genId();
        }
        return ids;
    }
}
