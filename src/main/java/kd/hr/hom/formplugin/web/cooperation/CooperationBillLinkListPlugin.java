/*
 * Handles a collaboration list: a click on the name column opens the collaboration detail for the
 * focused row in place of default link handling, and closing this list also closes the parent view
 * and sends it a form action so it can refresh.
 */
package kd.hr.hom.formplugin.web.cooperation;

import java.io.Serializable;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;

/**
 * 申请候选人-协作信息列表对象插件， 处理&协作信息表 相关业务
 *
 */
public final class CooperationBillLinkListPlugin extends HRDataBaseList  implements Serializable {
    private static final long serialVersionUID = 5140446781807749001L;

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default hyperlink handling is always cancelled, so a link in any other column does
        // nothing.
        args.setCancel(true);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
       if (HRStringUtils.equals(fieldName, "onbrdid_ba_em_name")) {
           // 点击名称-查看&协作细节
            String cooperationId = getFocusRowPkId().toString();
            // The focused row's primary key is converted to a Long and passed to linkLoad with the
            // detail form id.
            IActivityCommonInfoService.getInstance().linkLoad(getView(), "hom_collaborationdetail", Long.valueOf(cooperationId));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // 关闭对象时更新父视图
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            parentView.invokeOperation("close");
            // 发送通知，刷新父页面（工作台、仪表盘）
            getView().sendFormAction(parentView);
        }
    }

}
