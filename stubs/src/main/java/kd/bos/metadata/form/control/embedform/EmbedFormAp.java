// Stand-in for the platform's embedded-form control metadata.
package kd.bos.metadata.form.control.embedform;

import kd.bos.metadata.form.ControlAp;

public class EmbedFormAp extends ControlAp<Object> {
}
