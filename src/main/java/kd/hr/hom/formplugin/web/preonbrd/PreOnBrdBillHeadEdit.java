/*
 * Fills the header labels of a pre-onboarding bill card from the bound data entity after each data
 * binding. The labels show the bill number, the formatted creation time, the creator name and,
 * when set, the bill status name. The status label is hidden first and shown again only when
 * billstatus has a value, so a bill without a status shows no status label.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.common.enums.PreOnBrdBillStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

/**
 * 预入职卡片头部插件
 */

public final class PreOnBrdBillHeadEdit extends HRCoreBaseBillEdit {
    public static final String LABEL_LBLBILLNO = "lblbillno";
    public static final String LABEL_LBLCREATETIME = "lblcreatetime";
    public static final String LABEL_LBLCREATOR = "lblcreator";
    public static final String LBLBILLSTATUS = "lblbillstatus";

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        // 默认隐藏单据状态文本
        getView().setVisible(Boolean.FALSE, LBLBILLSTATUS);
        setBillHead();
    }

    /**
     * 卡片表头填充
     */
    private void setBillHead() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        String billNo = dataEntity.getString("billno");
        Date createTime = dataEntity.getDate("createtime");
        // The creation time is formatted through HRInteDateTimeUtil using the entity and field
        // names; a missing time passes null to the label.
        String fillInTime = createTime == null ? null : HRInteDateTimeUtil.formatDate("hom_preonbrdbasebill", "createtime", createTime);
        DynamicObject creator = dataEntity.getDynamicObject("creator");
        // An empty string is used instead of null, so a bill with no creator shows a blank creator
        // label.
        String creatorName = "";
        if (null != creator) {
            creatorName = creator.getString("name");
        }
        PreOnBrdCommonUtil.setLblText(view, LABEL_LBLBILLNO, billNo);
        PreOnBrdCommonUtil.setLblText(view, LABEL_LBLCREATETIME, fillInTime);
        PreOnBrdCommonUtil.setLblText(view, LABEL_LBLCREATOR, creatorName);
        String billStatus = dataEntity.getString("billstatus");
        if (HOMObjectUtils.isNotEmpty(billStatus)) {
            view.setVisible(Boolean.TRUE, LBLBILLSTATUS);
            // The stored status code is shown through PreOnBrdBillStatusEnum.getName, so the label
            // displays the enum's name, not the raw code.
            PreOnBrdCommonUtil.setLblText(view, LBLBILLSTATUS, PreOnBrdBillStatusEnum.getName(billStatus));
        }
    }
}
