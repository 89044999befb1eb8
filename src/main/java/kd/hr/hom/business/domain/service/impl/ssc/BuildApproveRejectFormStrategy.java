/*
 * Builds the reject dialog of an information-collection record: hom_approvereject as a modal form
 * that gets the record's id, the audit page that opened it (bizParentViewId), and from that page's
 * cache the fields marked for rejection ("approveList") and the collection configuration ("config").
 */
package kd.hr.hom.business.domain.service.impl.ssc;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * @description: 审核驳回页面
 */
public class BuildApproveRejectFormStrategy implements IBuildShowFormStrategyService {

    @Override
    public FormShowParameter buildFormShowParameter(Long id, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_approvereject");
        parameter.setCustomParam("id", id);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String pageId = (String) params.get("pageId");
        parameter.setCustomParam("bizParentViewId", pageId);
        IFormView auditView = SessionManager.getCurrent().getView(pageId);
        if (auditView != null) {
            parameter.setCustomParam("approveList", auditView.getPageCache().get("approveList"));
            String config = auditView.getPageCache().get("config");
            parameter.setCustomParam("infoGroupConfig", config == null ? null : JSON.parseObject(config));
        }
        return parameter;
    }
}
