// Stand-in for the platform's multi-select base-data field editor (a base-data editor whose value is a row collection).
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
