// Stand-in for the platform's search-box event: the text entered and the field names the box searches.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

public class SearchEnterEvent extends EventObject {
    private final String text;
    private final List<String> fieldNames;

    public SearchEnterEvent(Object source, String text, List<String> fieldNames) {
        super(source);
        this.text = text;
        this.fieldNames = fieldNames;
    }

    public String getText() {
        return text;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }
}
