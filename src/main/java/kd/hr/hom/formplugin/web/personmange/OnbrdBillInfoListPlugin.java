/*
 * Lists onboarding bills newest first by createtime and takes over hyperlink handling. A click on
 * the ba_em_name column loads the focused bill's name and candidate, then opens
 * hom_onbrdpersoninfo read-only in a new main tab. The page id for that tab is built from the form
 * id, the bill id and the application root page id.
 */
package kd.hr.hom.formplugin.web.personmange;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.HOMObjectUtils;

/**
 * @Description 入职信息，查看按钮列表
 */
public final class OnbrdBillInfoListPlugin extends OnbrdBillListPlugin {

    private static final long serialVersionUID = -6516304611111922995L;
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy("createtime desc");
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Every hyperlink click is cancelled, so link columns other than ba_em_name do nothing in
        // this list.
        args.setCancel(true);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        //点击姓名打开一个新的页面
        if ("ba_em_name".equals(fieldName)) {
            IFormView formView = this.getView();
            // Outside a list view there is no focused row, so nothing opens.
            if (formView instanceof IListView) {
                IListView listView = (IListView) formView;
                String onbrdId = listView.getFocusRowPkId().toString();
                BillShowParameter showParameter = new BillShowParameter();
                // Only id, ba_em_name and candidate are loaded, which covers the caption and the
                // candidateid parameter below.
                DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBillById("id,ba_em_name,candidate", Long.valueOf(onbrdId));
                String name = onbrdDyObj.getString("ba_em_name");
                // The localized pattern is filled by String.format, so a name "X" yields the
                // pattern with %s replaced by "X".
                showParameter.setCaption(String.format(ResManager.loadKDString("入职人员信息-%s", "OnbrdBillPersonInfoListPlugin_0", "hr-hom-formplugin",
                    new Object[0]), name));
                showParameter.setFormId("hom_onbrdpersoninfo");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setCustomParam("onbrdid", onbrdId);
                showParameter.setPkId(listView.getFocusRowPkId());
                IFormView currView = this.getView();
                IFormView parentView = HOMObjectUtils.getCurrAppHomeView(currView);
                // 获取根页面的PageId
                String appRootPageId = (parentView == null) ? currView.getFormShowParameter().getRootPageId() :
                    parentView.getPageId();
                String pageId = HOMObjectUtils.getUniquePageId("hom_onbrdpersoninfo", onbrdId, appRootPageId);
                showParameter.setPageId(pageId);
                // The candidate id is read through the candidate reference loaded above. The bill
                // id itself is passed both as a custom parameter and as the primary key.
                showParameter.setCustomParam("candidateid", onbrdDyObj.getString("candidate.id"));
                currView.showForm(showParameter);
            }
        }
    }
}
