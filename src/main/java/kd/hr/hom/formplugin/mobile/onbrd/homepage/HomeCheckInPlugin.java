/*
 * Drives a mobile onboarding check-in card. On creation it copies the task name, remark and
 * picture URL from the form's custom parameters into the matching controls, and hides a separator
 * label on the last card. When the click_checkin operation completes, it loads the guide
 * configuration named by the "id" custom parameter. It packs that record's title, body, picture,
 * author, modification time and attachments into a GuideEntity, then hands the entity and the
 * onboarding id to the shared mobile service, which opens the guide detail.
 */
package kd.hr.hom.formplugin.mobile.onbrd.homepage;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.common.entity.GuideEntity;
import kd.hr.hom.formplugin.common.ApBuildUtils;

/**
 * 入职任务 动态表单插件
 */
public final class HomeCheckInPlugin extends AbstractMobFormPlugin {

    private static final Log LOG = LogFactory.getLog(HomeCheckInPlugin.class);

    private static final String CLICK_CHECKIN = "click_checkin";
    //题图
    private static final String IMAGEAP = "imageap";
    //任务名称 (入职)
    private static final String CHECKINNAME = "checkinname";
    //任务说明
    private static final String CHECKINREMARK = "checkinremark";
    //附件
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";

    //查看入职指引
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        super.afterDoOperation(args);

        String key = args.getOperateKey();

        if (key.equals(CLICK_CHECKIN)) {
            // onbrdid is only forwarded to the detail view; it plays no part in the configuration
            // lookup.
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            LOG.info("======customParams", customParams.toString());
            Object id = customParams.get("id");
            // The record is looked up by the raw "id" custom parameter. If nothing is found, the
            // user gets a tip notification and no detail view opens.
            final DynamicObject confDyo = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdguideconfig", "", id);
            if (Objects.isNull(confDyo)) {
                String errMsg = ResManager.loadKDString("该入职指引没有详情可查看。", "ACCEPTMOBILE_13", "hr-hom-formplugin");
                getView().showTipNotification(errMsg);
                return;
            }
            String title = confDyo.getString("abstracttitle");
            // The tagged HTML body is preferred. When it is empty, the plain guidecontent field is
            // used instead.
            String detail = HRStringUtils.isEmpty(confDyo.getString("guidecontent_tag")) ? confDyo.getString("guidecontent") : confDyo.getString("guidecontent_tag");
            String imgUrl = confDyo.getString("selectcustompicture");
            Date modifytime = confDyo.getDate("modifytime");
            String author = confDyo.getString("author");
            // 获取入职指引的附件
            List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("hom_onbrdguideconfig", confDyo.get("id"), "attachmentpanelap");
            // The constructor arguments follow the order title, detail, imgUrl, author,
            // modifytime, attachs, so this order must match GuideEntity's constructor.
            GuideEntity entity = new GuideEntity(title, detail, imgUrl, author, modifytime, attachs);
            // 移动端跳转--统一
            IMobCommonAppService.getInstance().showGuideDetail(getView(), entity, onbrdId);
        }

        if ("showdetails".equalsIgnoreCase(key)) {
        }


    }

    /**
     * 数据准备好，初始化界面 page（页面）
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter custFormParam = this.getView().getFormShowParameter();
        String checkInname = (String) custFormParam.getCustomParam(CHECKINNAME);
        String imgUrl = (String) custFormParam.getCustomParam(IMAGEAP);
        String checkInRemark = (String) custFormParam.getCustomParam(CHECKINREMARK);

        //题图控件
        ApBuildUtils.setImgUrl(this.getView(), imgUrl, "imageap");
        ApBuildUtils.setLabelData(this.getView(), "checkinname", checkInname);
        ApBuildUtils.setLabelData(this.getView(), "checkinremark", checkInRemark);

        // The index parameter is optional. When its text contains "last" anywhere, for example
        // "last" or "2last", labelap24 is hidden.
        if (custFormParam.getCustomParam("index") != null) {
            String index = custFormParam.getCustomParam("index").toString();
            if (index.contains("last")) {
                this.getView().setVisible(Boolean.FALSE, "labelap24");
            }
        }
    }
}
