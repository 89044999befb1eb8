// Stand-in for the platform's data mutex helper: releases the edit lock the view holds on its record (recorded for the report).
package kd.bos.form.operate;

import host.Report;
import kd.bos.form.IFormView;

public class MutexHelper {
    public static void release(IFormView view) {
        Report.line("mutex release " + view.getEntityId() + " " + view.getModel().getDataEntity().getPkValue());
    }
}
