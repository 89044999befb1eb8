// Stand-in for the HR platform's licence-certificate helper: the licence check and the notice form it shows. No licence
// is installed on this host, so every check answers FORBIDDEN (the check stays in force; nothing passes it).
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class HRCertCommonHelper {
    /** The notice form for a check's infoType; appId and message are passed on when given. */
    public static FormShowParameter getFormShowParameter(String infoType, String appId, String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_certnotice");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("infoType", infoType);
        if (appId != null) {
            parameter.setCustomParam("appId", appId);
        }
        if (message != null) {
            parameter.setCustomParam("message", message);
        }
        return parameter;
    }

    /** Checks whether the licence of an app covers count more persons: infoType, showMessage and message. */
    public static Map<String, String> validate(String appId, int count) {
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertNoticeTypeEnum.FORBIDDEN.getName());
        result.put("showMessage", "true");
        result.put("message", "No licence for " + appId + " is installed: " + count + " more person(s) cannot be taken on.");
        return result;
    }
}
