// Stand-in for the platform's tab page: records the caption set on it.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {
    public void setText(LocaleString text) {
        record("text", text);
    }
}
