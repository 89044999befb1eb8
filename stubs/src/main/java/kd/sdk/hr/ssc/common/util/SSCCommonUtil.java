// Stand-in for the shared-service-centre module's common utility: whether a view was opened from the hstc app.
package kd.sdk.hr.ssc.common.util;

import kd.bos.form.IFormView;

public class SSCCommonUtil {
    /** True when the view's show parameter names the app "hstc" as its app id. */
    public static boolean showParameterAppIdIsHstc(IFormView view) {
        return view != null && "hstc".equals(view.getFormShowParameter().getAppId());
    }
}
