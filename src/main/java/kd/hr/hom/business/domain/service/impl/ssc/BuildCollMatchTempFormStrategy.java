/*
 * Builds the notice shown when no collection template matched an onboarding bill: the modal form
 * hom_collectmatchtemplate with the bill (onboardId) and the collection record (id).
 */
package kd.hr.hom.business.domain.service.impl.ssc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * @description: 采集模板匹配失败提示页面
 */
public class BuildCollMatchTempFormStrategy implements IBuildShowFormStrategyService {

    @Override
    public FormShowParameter buildFormShowParameter(Long id, Map<String, Object> params) {
        DynamicObject bizData = (DynamicObject) params.get("bizData");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_collectmatchtemplate");
        parameter.setCaption(ResManager.loadKDString("匹配失败提示", "BuildCollMatchTempFormStrategy_0", "hr-hom-business"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("onboardId", bizData.getLong("onboard.id"));
        parameter.setCustomParam("id", id);
        return parameter;
    }
}
