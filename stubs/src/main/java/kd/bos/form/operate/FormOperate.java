// Stand-in for the platform's form operation, the source of the before/after operation events.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
}
