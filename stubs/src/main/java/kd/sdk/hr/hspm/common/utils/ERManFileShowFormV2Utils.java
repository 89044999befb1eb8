// Stand-in for the personnel-file module's page helper: opens the employee file detail (hspm_ermanfile) of the bill's employee.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class ERManFileShowFormV2Utils {
    public static void showFromERManFileDetail(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hspm_ermanfile");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("employee", view.getModel().getDataEntity().getLong("ba_em_tid"));
        view.showForm(parameter);
    }
}
