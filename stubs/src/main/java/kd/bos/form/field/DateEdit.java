// Stand-in for the platform's date field editor: records the date range it is given.
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {
    public void setMaxDate(Date date) {
        record("maxDate", date);
    }

    public void setMinDate(Date date) {
        record("minDate", date);
    }
}
