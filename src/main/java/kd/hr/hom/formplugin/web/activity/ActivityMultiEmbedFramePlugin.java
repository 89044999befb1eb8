/*
 * Shows every row of a multi-row candidate entity as its own read-only embedded detail form,
 * stacked in "contentpanel". Entity, detail page, candidate and related settings all come from
 * this form's custom parameters. showMultiEmbedView fetches the rows through IHomToHcfAppService
 * and opens one form per row into a child panel named from the page and row id. It then pushes the
 * rebuilt container to the client, or shows the empty-data panel when there are no rows. The
 * "addnew" operation opens the detail page as a modal in add status, and a "success" return from
 * it rebuilds the list.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.utils.CollectUtils;

public final class ActivityMultiEmbedFramePlugin extends HRDynamicFormBasePlugin {

    private static final String ADD_NEW = "addnew";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        showMultiEmbedView();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        if (ADD_NEW.equals(key)) {
            // The modal reuses the embedding form's custom parameters, so it receives the same
            // detail page, candidate and configuration as the listed rows.
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            String showPage = (String) showParameter.getCustomParam("detailpage");
            // 候选人id
            Long candidateId = (Long) showParameter.getCustomParam("candidate");
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setCustomParams(showParameter.getCustomParams());
            formShowParameter.setFormId(showPage);
            formShowParameter.getOpenStyle().setInlineStyleCss(CollectUtils.getInlineFormSizeStyle(formShowParameter.getOpenStyle().getInlineStyleCss(), this.getView()));
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("candidate", candidateId);
            // The close callback carries the "addnew" action id, which closedCallBack matches
            // before reloading.
            formShowParameter.setCloseCallBack(
                    new CloseCallBack(this, ADD_NEW));
            formShowParameter.setCustomParam("fieldConfig", showParameter.getCustomParam("fieldConfig"));
            formShowParameter.setCustomParam("param", showParameter.getCustomParam("param"));
            formShowParameter.setCustomParam("approve", showParameter.getCustomParam("approve"));
            formShowParameter.setCustomParam("basepageid", showParameter.getCustomParam("basepageid"));
            formShowParameter.setCustomParam("onbrdid", showParameter.getCustomParam("onbrdid"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // 新增成功后刷新列表
        String hcfTabAct = evt.getActionId();
        Object returnData = evt.getReturnData();
        // Any other return value, such as a cancelled modal, leaves the current list as it is.
        if (ADD_NEW.equals(hcfTabAct) && "success".equals(returnData)) {
            showMultiEmbedView();
        }
    }

    private void showMultiEmbedView() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entity = (String) showParameter.getCustomParam("entity");
        String showPage = (String) showParameter.getCustomParam("detailpage");
        Long candidateId = (Long) showParameter.getCustomParam("candidate");
        Boolean canedit = (Boolean) showParameter.getCustomParam("canedit");
        // Only an explicit false hides the operate panel; a missing flag keeps it visible.
        if (canedit != null && !canedit) {
            this.getView().setVisible(Boolean.FALSE, "operatepanel");
        }

        DynamicObjectCollection multiRowEntity = IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, entity);
        // Null and empty results both show the empty-data panel and skip building the container.
        if (multiRowEntity == null || multiRowEntity.isEmpty()) {
            this.getView().setVisible(Boolean.TRUE, "nodataap");
            return;
        }

        // The parent view's form id is passed to each row form as "approveFormId", so this form
        // must be embedded in a parent view.
        String formId = this.getView().getParentView().getFormShowParameter().getFormId();

        FlexPanelAp assTableFlex = buildFlexPanelAp();
        int seq = 0;
        for (DynamicObject dynamicObject : multiRowEntity) {
            // The entity is the same for every row, so each iteration resolves the same info group
            // and sets the same container name.
            InfoGroupEntity infoGroupEntity = getInfoGroupFieldByEntity(entity);
            // Child key is the detail page plus the row id, e.g. page "p" and id 101 give "p101",
            // so keys stay unique per row.
            String assTableItem = showPage + dynamicObject.getLong("id");
            FlexPanelAp tableItemAp = new HRFlexPanelAp.Builder(assTableItem).setMarginBottom("10px").setGrow(
                    0).setShrink(1).build();
            assTableFlex.getItems().add(tableItemAp);
            assTableFlex.setName(new LocaleString(infoGroupEntity.getInfoGroupName()));

            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setCustomParam("showapprove", this.getView().getFormShowParameter().getCustomParam("showapprove"));
            formShowParameter.setFormId(showPage);
            formShowParameter.getOpenStyle().setTargetKey(assTableItem);
            formShowParameter.setPkId(dynamicObject.getLong("id"));
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setStatus(OperationStatus.VIEW);
            // The copied parameters come before "seq" and "approveFormId" are set, so the row form
            // gets these two values.
            formShowParameter.setCustomParams(showParameter.getCustomParams());
            // 信息组要素排序
            formShowParameter.setCustomParam("seq", String.valueOf(seq));
            formShowParameter.setCustomParam("approveFormId", formId);
            this.getView().showForm(formShowParameter);
            seq++;
        }

        // Hides the empty-data panel so a rebuild after an add clears an earlier no-data state.
        this.getView().setVisible(Boolean.FALSE, "nodataap");
        this.getView().updateControlMetadata(assTableFlex.getKey(), assTableFlex.createControl());
    }

    private FlexPanelAp buildFlexPanelAp() {
        return new HRFlexPanelAp.Builder("contentpanel").setDirection("column")
                .setAlignItems("stretch").setJustifyContent("flex-start")
                .setWrap(false).setGrow(0).setShrink(1).build();
    }


    /**
     * Loads the collection config history named by the "collectconfighis" parameter and converts
     * it for the current org. It returns the first info group whose first field's page key equals
     * the entity. When nothing matches, it returns a new empty InfoGroupEntity.
     */
    private InfoGroupEntity getInfoGroupFieldByEntity(String entity) {
        InfoGroupEntity infoGroupEntity = new InfoGroupEntity();
        long collectConfigHisId = (Long) this.getView().getFormShowParameter().getCustomParam("collectconfighis");
        DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class).transferDynToEntity(dataEntity, Long.valueOf(RequestContext.getOrCreate().getOrgId()));
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        for (InfoGroupEntity infoGroup : infoGroupEntityList) {
            String pageKey = infoGroup.getInfoGroupFieldList().get(0).getPageKey();
            if (HRStringUtils.equals(pageKey, entity)) {
                infoGroupEntity = infoGroup;
                break;
            }
        }
        return infoGroupEntity;
    }
}
