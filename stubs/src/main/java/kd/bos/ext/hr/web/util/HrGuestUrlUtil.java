// Stand-in for the HR guest sign-in service (no sign-in here): records the sign-out a page asks for.
package kd.bos.ext.hr.web.util;

import host.Report;
import kd.bos.form.IFormView;

public class HrGuestUrlUtil {
    public static void hrLogout(IFormView view) {
        Report.line("logout " + view.getFormId());
    }
}
