/*
 * Handles custom events that an ID card reader raises on the onboarding registration form. A
 * message event shows any non-success reader message as an error notification. A data event copies
 * the certificate number, birthday, name and gender from the event's JSON payload into the form
 * model and fixes the certificate type to the ID card type.
 */
package kd.hr.hom.formplugin.web.onbrd;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.common.enums.InfoGroupCertTypeEnum;

/**
 * 入职登记信息表，读取身份证信息并回填
 */
public class OnboardCardReaderEditPlugin extends HRDataBaseEdit {

    /**
     * Logger for OnboardCardReaderEditPlugin.
     */
    private static final Log LOG = LogFactory.getLog(OnboardCardReaderEditPlugin.class);

    /**
     * 处理读卡器的自定义事件：错误提示或回填身份证信息
     *
     * @param customEventArgs customEventArgs.
     */
    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        String eventName = customEventArgs.getEventName();
        // Logs the event name before parsing, so an event whose payload fails to parse can still be
        // traced.
        LOG.info("OnboardCardReaderEditPlugin#customEvent.eventName:" + eventName);
        // Both event kinds carry a JSON payload, so it is parsed once here for whichever branch
        // matches.
        JSONObject jsonObject = JSONObject.parseObject(customEventArgs.getEventArgs());
        if ("IDCardMsg".equals(eventName)) {
            // Any msgType other than exactly "success", including a missing one, shows the
            // payload's msg text as an error.
            if (!"success".equals(jsonObject.get("msgType"))) {
                this.getView().showErrorNotification(jsonObject.getString("msg"));
            }
        } else if ("setIDCardNumber".equals(eventName)) {
            this.getModel().setValue("certificatenumber", jsonObject.getString("certNumber"));
            this.getModel().setValue("birthday", jsonObject.getDate("Birthday"));
            this.getModel().setValue("certificatetype", InfoGroupCertTypeEnum.IDCARD.getId());
            this.getModel().setValue("ba_em_name", jsonObject.getString("personName"));
            String gender = jsonObject.getString("gender");
            // The gender text maps to fixed codes: "男" gives 1010, "女" gives 1020, and anything
            // else, including null, gives 1040.
            if ("男".equals(gender)) {
                this.getModel().setValue("gender", 1010);
            } else if ("女".equals(gender)) {
                this.getModel().setValue("gender", 1020);
            } else {
                this.getModel().setValue("gender", 1040);
            }
        }
    }

}
