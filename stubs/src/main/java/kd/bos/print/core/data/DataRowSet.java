// Stand-in for the print engine's data row: field name -> field value.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;

import kd.bos.print.core.data.field.TextField;

public class DataRowSet extends LinkedHashMap<String, Object> {
    public void put(String field, TextField value) {
        super.put(field, value);
    }
}
