/*
 * Drives the detail form of an onboarding bill. After data binds, it builds the view for the
 * bill's enrollment status and hides toolbar items according to that status. It then embeds a
 * header form in a container and fills an anchor control from the form's runtime metadata. As an
 * embed-form listener, it passes the candidate id, bill id and enrollment flags to each embedded
 * form before it shows. The "donothing_view" operation opens the full handling form in a new main
 * tab, and a Yes answer to the "barclose" confirmation closes the view; every method reads the
 * same current data entity from the model.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.formplugin.web.base.HomOnbrdDataBaseEdit;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * hr-hom-formplugin
 * 入职办理单
 *
 */
public final class OnbrdPersonBodyInfoPlugin extends HomOnbrdDataBaseEdit implements EmbedFormListener {

	private static final Log LOG = LogFactory.getLog(OnbrdPersonBodyInfoPlugin.class);

    private static final String KEY_BTN_START = "barstart";
    private static final String KEY_BTN_CONFIRM = "barconfirm";
    private static final String KEY_BTN_BREAKUP = "barbreakup";
    private static final String BTN_CLOSE = "barclose";
    private static final String KEY_BTN_BILLEDIT = "btn_billedit";
    private static final String TABPAGE_KEY_ACTIVITY = "tabactivity";
    private static final String FLEXPANELAP = "flexpanelap";
    private static final String BARSAVE = "barsave";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long onbrdId = this.getModel().getDataEntity().getLong("id");
        // 构建视图
        IOnbrdBillDomainService.getInstance().generateViewForEnrollStatus(onbrdId, this.getView(), new String[]{FLEXPANELAP});
        // 按钮可见性
        String enrollStatus = dataEntity.getString("enrollstatus");
        // Waiting bills hide only the start button. Onboarded or broken-up bills hide save, every
        // action button and three advanced-container toolbars. Any other status, including a null
        // one, hides confirm, break-up and the activity tab page.
        if (OnbrdStatusEnum.WAIT_ONBRD.toString().equals(enrollStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_BTN_START});
        } else if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(enrollStatus) || OnbrdStatusEnum.BREAK_UP.toString().equals(enrollStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BARSAVE, KEY_BTN_START, KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, KEY_BTN_BILLEDIT});
            this.getView().setVisible(Boolean.FALSE, new String[]{"advcontoolbarap", "advcontoolbarap1", "advcontoolbarap1111121"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, TABPAGE_KEY_ACTIVITY});
        }
        // The header form "hom_onbrdpersoninfohead" is placed in container "persononbrdhead",
        // receiving the bill id and an empty bill number.
        showEntryBaseInfo("hom_onbrdpersoninfohead", "persononbrdhead", onbrdId, "");

        this.initAnchorControlAp();
    }

    /**
     * 初始化锚点控件数据,设置锚点跳转
     */
    private void initAnchorControlAp() {
        // Anchors come from the runtime form metadata, looked up by the view's entity number, not
        // from the live controls.
        List<AnchorItems> anchorItemsList = new ArrayList<>(10);
        final AnchorControl anchorControl = (AnchorControl) this.getView().getControl("anchorcontrolap");
        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        final FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();
        List<ControlAp<?>> collect = items.stream().filter(item -> "contentflexpanelap".equals(item.getKey())).collect(Collectors.toList());
        // Assumes the metadata holds a control keyed "contentflexpanelap"; if the filtered list is
        // empty, get(0) throws.
        FlexPanelAp flexPanelAp = (FlexPanelAp)collect.get(0);
        Map<String, LocaleString> embedApMap = new HashMap<>(16);
        List<ControlAp<?>> panelItems = flexPanelAp.getItems();
        // Only direct children of the content panel are scanned. A child becomes an anchor only if
        // it is a flex panel whose first child is an embedded form, so a panel with the embed in
        // second place gets no anchor.
        panelItems.forEach(controlAp -> {
            if (controlAp instanceof FlexPanelAp) {
                List<ControlAp<?>> childItems = ((FlexPanelAp) controlAp).getItems();
                if (HRCollUtil.isEmpty(childItems)) {
                    // This return leaves only the lambda, skipping this empty panel and going on
                    // with the next one.
                    return;
                }
                ControlAp<?> childControlAp = childItems.get(0);
                if (childControlAp instanceof EmbedFormAp) {
                    embedApMap.put(controlAp.getKey(), controlAp.getName());
                    AnchorItems anchorItems = new AnchorItems();
                    // The anchor targets the wrapping panel's key, not the embed's key, and takes
                    // its caption from the panel's localized name.
                    anchorItems.setTarget(controlAp.getKey());
                    anchorItems.setCaption(controlAp.getName().getLocaleValue());
                    anchorItemsList.add(anchorItems);
                }
            }
        });
        // Anchors are added in the order the panels appear in the metadata.
        anchorControl.addItems(anchorItemsList);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) (args.getSource());
        String opKey = operate.getOperateKey();
        // The operation is not cancelled here, so it goes on running after the new tab is
        // requested.
        if (HRStringUtils.equals("donothing_view", opKey)) {
            openOnbrdInfo();
        }
    }

    private void openOnbrdInfo() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long onbrdId = dataEntity.getLong("id");
        FormShowParameter showParameter = new FormShowParameter();
        String name = dataEntity.getString("ba_em_name");
        String viewType = dataEntity.getString("viewtype");
        // Re-onboarding bills (viewtype equal to the AGAIN code) get the "再入职办理单-%s" caption, and
        // all others the plain one. For example, a normal bill for name N gets the caption
        // "入职办理单-N".
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("再入职办理单-%s", "OnbrdBillListPlugin_2", "hr-hom-formplugin", new Object[0]), name));
        } else {
            showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("入职办理单-%s", "OnbrdBillListPlugin_0", "hr-hom-formplugin", new Object[0]), name));
        }
        showParameter.setFormId("hom_persononbrdhandlebody");
        // Hands the current app id to the opened form under "checkRightAppId".
        showParameter.setCustomParam("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.EDIT);
        IFormView currView = this.getView();
        IFormView parentView = HOMObjectUtils.getCurrAppHomeView(currView);
        // A page id is set only when an app home view is found, built from the form number, the
        // bill id and the home view's page id. Otherwise the page id is left unset.
        if (parentView != null) {
            String appRootPageId = parentView.getPageId();
            String pageId = HOMObjectUtils.getUniquePageId("hom_persononbrdhandlebody", onbrdId, appRootPageId);
            showParameter.setPageId(pageId);
        }
        showParameter.setCustomParam("onbrdid", onbrdId);
        // Passes the candidate id as a string, read through the "candidate" reference.
        showParameter.setCustomParam("candidateid", dataEntity.getString("candidate.id"));
        currView.showForm(showParameter);
    }

    /**
     * 嵌入式入口基础信息
     * @param pageNumber 页面编码
     * @param targetKey 容器key
     * @param onbrdId 入职办理id
     * @param billNo 业务单号
     */
	private void showEntryBaseInfo(String pageNumber, String targetKey, Long onbrdId, String billNo) {
		FormShowParameter formShowParameter = new FormShowParameter();
		// InContainer with the target key renders the form inside that container of this view
		// instead of opening a new page.
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		formShowParameter.getOpenStyle().setTargetKey(targetKey);
		formShowParameter.setCustomParam("id", onbrdId);
		formShowParameter.setCustomParam("billno", billNo);
		formShowParameter.setFormId(pageNumber);
		formShowParameter.setStatus(OperationStatus.EDIT);
		this.getView().showForm(formShowParameter);
	}

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        final String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Only a Yes answer to the close prompt closes the view; any other answer or callback id
        // leaves it open.
        if (HRStringUtils.equals(actionId, BTN_CLOSE) && MessageBoxResult.Yes == resultValue) {
            this.getView().close();
        }
    }

    /**
     * 在嵌入单据弹出前，为其传递当前单据参数
     * @param beforeShowEmbedFormEvent 事件参数
     */
    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {
        FormShowParameter showParameter = beforeShowEmbedFormEvent.getShowParameter();
        // Without a model or a show parameter, no custom parameters can be set, so the embedded
        // form is cancelled and an error is logged.
        if (this.getModel() == null || showParameter == null) {
            LOG.error("beforeShowEmbedForm show error");
            beforeShowEmbedFormEvent.setCancel(true);
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        showParameter.setCustomParam("candidateid", dataEntity.getString("candidate.id"));
        showParameter.setCustomParam("onbrdid", dataEntity.getLong("id"));
        // The raw "isenroll" value is passed along. "canedit" is its boolean inverse, so an
        // enrolled bill gets read-only embedded forms.
        showParameter.setCustomParam("isenroll", dataEntity.get("isenroll"));
        if (dataEntity.getBoolean("isenroll")) {
            showParameter.setCustomParam("canedit", Boolean.FALSE);
        } else {
            showParameter.setCustomParam("canedit", Boolean.TRUE);
        }
    }
}
