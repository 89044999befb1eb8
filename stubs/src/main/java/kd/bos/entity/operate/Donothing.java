// Stand-in for the platform's do-nothing operation, which only runs the plug-ins.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
}
