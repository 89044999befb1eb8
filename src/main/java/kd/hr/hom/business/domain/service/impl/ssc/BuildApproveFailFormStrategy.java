/*
 * Builds the "audit failed" dialog of an information-collection record: hom_approvefail as a modal
 * form, whose closing reaches the audit form's plug-in under the action "approvefail".
 */
package kd.hr.hom.business.domain.service.impl.ssc;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * @description: 审核不通过页面
 */
public class BuildApproveFailFormStrategy implements IBuildShowFormStrategyService {

    @Override
    public FormShowParameter buildFormShowParameter(Long id, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_approvefail");
        parameter.setCustomParam("id", id);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack("kd.hr.hom.formplugin.web.activity.CollectApprovingPlugin", "approvefail"));
        return parameter;
    }
}
