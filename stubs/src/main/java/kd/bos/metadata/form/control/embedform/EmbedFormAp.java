// Stand-in for the platform's embedded-form control metadata.
package kd.bos.metadata.form.control.embedform;

import kd.bos.metadata.form.ControlAp;

public class EmbedFormAp extends ControlAp<Object> {
    private final EmbedFormShowParam showParam = new EmbedFormShowParam();

    /** The parameters the layout gives the embedded form ("params": [{"key", "expr"}] in metadata/<form>.json). */
    public EmbedFormShowParam getShowParam() {
        return showParam;
    }
}
